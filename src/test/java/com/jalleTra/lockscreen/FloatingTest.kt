/*
 * Tests the floating lock button end to end. On the settings screen it covers the overlay
 * permission check, starting the service and the size seek bar. For the service, it covers the
 * overlay window with its size, opacity, icon and notification, a tap that locks, and a drag to
 * the trash that stops the service. Finally it covers the auto-start gate on a maker listed in
 * AutoStartHelper. The service's views are read from Robolectric's window manager shadow.
 */
package com.jalleTra.lockscreen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import androidx.preference.PreferenceManager
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithFloatingService
import com.jalleTra.lockscreen.ui.FloatingButtonActivity
import com.jalleTra.lockscreen.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

class FloatingTest : AppTestCase() {

    /**
     * Compared with the component of each service intent that was started or stopped.
     */
    private val floatingService = LockScreenWithFloatingService::class.java.name

    @Test
    fun floatingButtonScreen() {
        val activity = Robolectric.buildActivity(FloatingButtonActivity::class.java).setup().get()
        // Without the overlay permission, the button leads to the system's manage-overlay screen.
        activity.findViewById<View>(R.id.checkPermission).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        // Once the permission is granted, the same button shows a toast instead of opening
        // settings.
        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.checkPermission).performClick()
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.AddFloatingBtn).performClick()
        assertEquals(floatingService, shadowOf(app).nextStartedService.component?.className)

        val size = activity.findViewById<SeekBar>(R.id.floatingSizeSeekBar)
        // 550 is PreferencesManager's fallback size, shown because nothing has been saved yet.
        assertEquals(550, size.progress)
        size.progress = 800
        // Setting progress alone saves nothing; the save and the service restart happen when
        // tracking stops, so the listener is called directly.
        shadowOf(size).onSeekBarChangeListener.onStopTrackingTouch(size)
        assertEquals(800, PreferencesManager.getFloatingViewSize(activity))
        // A new size takes effect by stopping the service and then starting it again, in that
        // order.
        assertEquals(floatingService, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(floatingService, shadowOf(app).nextStartedService.component?.className)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun floatingButtonOverlay() {
        // Saved before the service starts, because the overlay reads size and opacity when it is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt(app.getString(R.string.floating_view_size_key), 300)
            .putInt(app.getString(R.string.floating_view_opacity_key), 128).commit()
        val icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The service draws this static bitmap as its icon; AppTestCase resets it after the test.
        LockScreenWithFloatingService.bitmap = icon
        // startCommand(0, 1) passes no flags and start id 1.
        val controller = Robolectric.buildService(LockScreenWithFloatingService::class.java, Intent()).create().startCommand(0, 1)
        val service = controller.get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        // single() also checks that the button is the only window at start; the trash is not shown
        // yet.
        val button = windows.views.single()
        val image = button.findViewById<ImageView>(R.id.floating_image)
        assertEquals(300, image.layoutParams.width)
        assertEquals(128, image.imageAlpha)
        assertTrue((image.drawable as BitmapDrawable).bitmap.sameAs(icon))
        // The notification's content intent is a PendingIntent; its saved intent shows that it
        // opens MainActivity.
        val opens = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)

        // The lock service has to be connected, or the tap would find no instance to lock through.
        val lockService = connectLockService()
        // A down and an up at the same point count as a tap, which locks once.
        touch(button, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(button, MotionEvent.ACTION_UP, 10f, 10f)
        assertEquals(1, locks(lockService))

        val metrics = app.resources.displayMetrics
        // The drop point is bottom centre: on a 320×470 px screen, for example, it is (160, 460).
        val trashX = metrics.widthPixels / 2f
        val trashY = metrics.heightPixels - 10f
        touch(button, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(button, MotionEvent.ACTION_MOVE, trashX, trashY)
        // The move shows the trash as a second window, a plain ImageView.
        val trash = windows.views.filterIsInstance<ImageView>().single()
        assertEquals(R.drawable.ic_trash_action, shadowOf(trash.drawable).createdFromResId)
        // Releasing over the trash stops the service instead of locking, so the lock count stays
        // at 1.
        touch(button, MotionEvent.ACTION_UP, trashX, trashY)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(1, locks(lockService))
        // Destroying the service removes every view it added.
        controller.destroy()
        assertTrue(windows.views.isEmpty())
    }

    @Test
    fun autoStartGateOnAKnownMaker() {
        // A maker listed in AutoStartHelper's map makes the first tap open its auto-start screen
        // instead of starting the service.
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(FloatingButtonActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.AddFloatingBtn).performClick()
        assertEquals("com.miui.securitycenter", shadowOf(activity).nextStartedActivity.component?.packageName)
        assertNull(shadowOf(app).nextStartedService)
        // The second tap goes on to start the service, because the first tap saved
        // PREF_KEY_APP_AUTO_START.
        activity.findViewById<View>(R.id.AddFloatingBtn).performClick()
        assertEquals(floatingService, shadowOf(app).nextStartedService.component?.className)
    }
}
