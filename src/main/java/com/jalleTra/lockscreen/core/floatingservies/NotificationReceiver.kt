/*
 * Handles the notification's close action: it broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to collapse
 * open system dialogs, then locks through Utils.lock.
 */
package com.jalleTra.lockscreen.core.floatingservies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalleTra.lockscreen.utils.Utils

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or action becomes an empty string, which matches no branch and is ignored.
        when (intent?.action.orEmpty()) {
            "com.jalletra.lockwidget.floatingservies.CLOSE_NOTIFICATION_ACTION" -> {
                context?.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                context?.let { Utils.lock(it) }
            }
        }
    }
}
