/*
 * Provides the home-screen widget and lets other code restyle it. The RemoteViews for each widget
 * come from remoteViews, which wires a tap to a broadcast back to this provider with the
 * SYNC_CLICKED action. onReceive then calls Utils.lock. onUpdate rebuilds each requested widget
 * with the layout's own image, while updateWidget puts a given bitmap on every placed instance of
 * this provider.
 */
package com.jalleTra.lockscreen.core.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.utils.Utils

/**
 * Action string that marks a widget tap. It must be the same in remoteViews and onReceive, or taps
 * are ignored.
 */
val SYNC_CLICKED = "automaticWidgetSyncButtonClick"

/**
 * The home-screen widget: a lock image that locks the screen when tapped.
 */
class LockScreenWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews(context))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The super call still hands the standard widget broadcasts to onUpdate. Any action other
        // than SYNC_CLICKED is ignored here.
        super.onReceive(context, intent)
        if (intent.action == SYNC_CLICKED) {
            Utils.lock(context)
        }
    }

    companion object {

        /**
         * Puts the customized icon on every placed widget.
         */
        fun updateWidget(context: Context, bitmap: Bitmap) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val views = remoteViews(context)
            views.setImageViewBitmap(R.id.widget_image, bitmap)
            appWidgetManager.updateAppWidget(
                appWidgetManager.getAppWidgetIds(ComponentName(context, LockScreenWidget::class.java)),
                views
            )
        }

        // A tap broadcasts SYNC_CLICKED to this provider.
        private fun remoteViews(context: Context): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.lock_screen_widget)
            val intent = Intent(context, LockScreenWidget::class.java).setAction(SYNC_CLICKED)
            views.setOnClickPendingIntent(
                R.id.widget_image,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            )
            return views
        }
    }
}
