/*
 * Tests the notification lock. The screen starts and stops the notification service and swaps its
 * show and stop buttons to match. The foreground notification uses the small custom layout. A tap
 * on it closes the notification shade and locks once, while other broadcast actions are ignored.
 * startService builds the service from a given intent and runs one start command.
 */
package com.jalleTra.lockscreen

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithNotificationService
import com.jalleTra.lockscreen.core.floatingservies.NotificationReceiver
import com.jalleTra.lockscreen.ui.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class NotificationTest : AppTestCase() {

    private fun startService(intent: Intent = Intent()) =
        Robolectric.buildService(LockScreenWithNotificationService::class.java, intent).create().startCommand(0, 1).get()

    @Test
    fun notificationScreenShowsAndStopsTheNotification() {
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // Before the service runs, only the show button is visible.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stopNotification).visibility)
        activity.findViewById<View>(R.id.showNotification).performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(LockScreenWithNotificationService::class.java.name, started.component?.className)
        assertEquals(app.getString(R.string.notification_started), ShadowToast.getTextOfLatestToast())
        // nextStartedService only records the intent; the service is built here from that same
        // intent.
        val service = startService(started)
        assertEquals(R.layout.custom_notification_small, shadowOf(service).lastForegroundNotification.contentView.layoutId)

        // A new screen finds the service running and shows stop instead of show.
        val reopened = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.showNotification).visibility)
        reopened.findViewById<View>(R.id.stopNotification).performClick()
        assertEquals(LockScreenWithNotificationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(app.getString(R.string.notification_stoped), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notificationTapClosesTheShadeAndLocks() {
        val lockService = connectLockService()
        val notification = shadowOf(startService()).lastForegroundNotification
        // The RemoteViews are inflated into a throwaway parent so that a click on its container
        // can be performed.
        notification.contentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.container).performClick()
        // Idling lets the broadcast reach its receiver.
        idle()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS })
        assertEquals(1, locks(lockService))

        // An unrelated action reaching the receiver does not lock.
        NotificationReceiver().onReceive(app, Intent("another.action"))
        assertEquals(1, locks(lockService))
    }
}
