/*
 * Keeps an ongoing notification whose custom layout, when tapped, broadcasts a close action that
 * NotificationReceiver turns into closing system dialogs and locking. The service registers that
 * receiver at runtime while it runs and exposes itself through a static instance that
 * isServiceCreated probes. onStartCommand sets the instance, registers the receiver once and goes
 * foreground; onDestroy clears the instance and unregisters the receiver.
 */
package com.jalleTra.lockscreen.core.floatingservies

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.jalleTra.lockscreen.App
import com.jalleTra.lockscreen.R

class LockScreenWithNotificationService : Service() {

    companion object {

        private const val NOTIFICATION_ID = 908114

        var serviceInstance: LockScreenWithNotificationService? = null

        /**
         * False when no instance is set, that is before the first start or after onDestroy; ping
         * itself returns true whenever it can be called.
         */
        val isServiceCreated: Boolean
            get() {
                return try {
                    serviceInstance?.ping() ?: false
                    // ping successful
                } catch (e: NullPointerException) {
                    false // shut down
                }
            }

        private fun createNotification(context: Context): Notification {
            val builder = NotificationCompat.Builder(context, App.CHANNEL_ID)
            builder.setWhen(System.currentTimeMillis())
            builder.setSmallIcon(R.drawable.ic_lock)
            // The cast requires R.drawable.lock to load as a BitmapDrawable; any other drawable
            // type throws ClassCastException here.
            val drawable = ContextCompat.getDrawable(context, R.drawable.lock) as BitmapDrawable
            builder.setLargeIcon(drawable.bitmap)
            val customNotificationSmallLayout = RemoteViews(context.packageName, R.layout.custom_notification_small)
            builder.setCustomContentView(customNotificationSmallLayout)

            // The intent names only an action, so it reaches the receiver registered in
            // registerBroadcastReceiver through that receiver's action filter.
            customNotificationSmallLayout.setOnClickPendingIntent(R.id.container, PendingIntent
                .getBroadcast(context, 0,
                Intent("com.jalletra.lockwidget.floatingservies.CLOSE_NOTIFICATION_ACTION"),PendingIntent.FLAG_UPDATE_CURRENT
            ))

            builder.setOngoing(true)
            builder.priority = NotificationCompat.PRIORITY_MIN
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
            return builder.build()
        }
    }

    private var receiver: NotificationReceiver? = null

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Set on every start, so isServiceCreated reports true from the first start until
        // onDestroy.
        serviceInstance = this

        // A repeated start keeps the receiver that is already registered.
        if (receiver == null) registerBroadcastReceiver()

        startForeground(NOTIFICATION_ID, createNotification(this))

        // Asks the system to restart the service after a kill, delivering a null intent.
        return START_STICKY
    }

    private fun registerBroadcastReceiver() {
        receiver = NotificationReceiver()
        val filter = IntentFilter()
        filter.addAction("com.jalletra.lockwidget.floatingservies.CLOSE_NOTIFICATION_ACTION")
        registerReceiver(receiver, filter)
    }

    override fun onDestroy() {
        cleanUp()
        super.onDestroy()
    }

    private fun cleanUp() {
        serviceInstance = null
        receiver?.run { unregisterReceiver(this) }
    }

    private fun ping(): Boolean {
        return true
    }
}
