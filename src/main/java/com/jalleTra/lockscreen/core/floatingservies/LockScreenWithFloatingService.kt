/*
 * Runs a foreground service that puts a draggable lock button over other apps; tapping it calls
 * Utils.lock. onStartCommand builds the button from a layout, applies the size and alpha read from
 * PreferencesManager and the shared bitmap, hands it to FloatingViewManager with trash icons and
 * an optional cutout safe area, then goes foreground. The manager is the single piece of state:
 * its presence marks the service as started, and cleanUp removes the window views and clears it
 * when the service is destroyed or the user drops the button on the trash.
 */
package com.jalleTra.lockscreen.core.floatingservies

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.NotificationCompat
import com.jalleTra.lockscreen.App
import com.jalleTra.lockscreen.MainActivity
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.utils.PreferencesManager
import com.jalleTra.lockscreen.utils.Utils
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager

class LockScreenWithFloatingService : Service(), FloatingViewListener {

    companion object {

        private const val NOTIFICATION_ID = 9083150

        const val EXTRA_CUTOUT_SAFE_AREA = "cutout_safe_area"

        /**
         * Applied to the button only in onStartCommand, so it must be set before the service
         * starts; later changes do not reach a running button.
         */
        var bitmap: Bitmap? = null

        var size: Int = 30

        private fun createNotification(context: Context): Notification {
            val builder = NotificationCompat.Builder(context, App.CHANNEL_ID)
            builder.setWhen(System.currentTimeMillis())
            builder.setSmallIcon(R.drawable.ic_lock)
            builder.setContentTitle(context.getString(R.string.floating_lock_widget))
            builder.setContentText(context.getString(R.string.content_text))
            builder.setOngoing(true)
            builder.priority = NotificationCompat.PRIORITY_MIN
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)

            val notificationIntent = Intent(context, MainActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
            // stacking a new copy on top of it.
            notificationIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val intent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.setContentIntent(intent)

            return builder.build()
        }
    }

    private var mFloatingViewManager: FloatingViewManager? = null

    override fun onBind(intent: Intent): IBinder? = null

    @SuppressLint("InflateParams")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // already started:
        if (mFloatingViewManager != null) {
            // Returns before preferences are read again, so size or alpha changes show only after
            // the service is stopped and started again.
            return START_STICKY
        }

        val context = this
        val inflater = LayoutInflater.from(context)

        // get the new view:
        val newView: View = inflater.inflate(R.layout.layout_floating_widget, null, false)
        val floatingView = newView.findViewById<ImageView>(R.id.floating_image)
        bitmap?.let { floatingView?.setImageBitmap(it) }
        newView.setOnClickListener{
            Utils.lock(this)
        }
        // set size:
        val viewSize = PreferencesManager.getFloatingViewSize(context)
        // and alpha:
        val viewAlpha = PreferencesManager.getFloatingViewAlpha(context)

        // resize the view:
        val layoutParams = floatingView.layoutParams ?: ViewGroup.LayoutParams(viewSize, viewSize)
        // When the layout supplied no params, fresh ones are created; either way width and height
        // both become viewSize, so the button is always square.
        layoutParams.height = viewSize
        layoutParams.width = viewSize
        floatingView.layoutParams = layoutParams

        // set alpha:
        floatingView.imageAlpha = viewAlpha

        floatingView.requestLayout()

        // create FloatingViewManager:
        mFloatingViewManager = FloatingViewManager(context, this)
        mFloatingViewManager?.let {
            it.setFixedTrashIconImage(R.drawable.ic_trash_fixed)
            it.setActionTrashIconImage(R.drawable.ic_trash_action)
            // Null when the start intent is null or carries no EXTRA_CUTOUT_SAFE_AREA.
            it.setSafeInsetRect(intent?.getParcelableExtra(EXTRA_CUTOUT_SAFE_AREA))

            val options = FloatingViewManager.Options()

            try {
                it.addViewToWindow(newView, options)
            } catch (e: Exception) {
                // No floating view (no overlay access): stop once startForeground below has run,
                // rather than run on without one.
                Handler(Looper.getMainLooper()).post { stopSelf() }
            }
        }

        startForeground(NOTIFICATION_ID, createNotification(context))

        // Asks the system to restart with the same intent after a kill, so the cutout safe area is
        // passed in again.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        cleanUp()
        super.onDestroy()
    }

    override fun onFinishFloatingView() {
        // Called by the manager when the button is dropped on the trash; the resulting onDestroy
        // removes the views through cleanUp.
        stopSelf()
    }

    override fun onTouchFinished(isFinishing: Boolean, x: Int, y: Int) {}

    private fun cleanUp() {
        mFloatingViewManager?.let {
            it.removeAllViewToWindow()
            // Clearing the manager lets a later onStartCommand build a new button instead of
            // returning early.
            mFloatingViewManager = null
        }
    }

}
