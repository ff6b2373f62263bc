/*
 * Locks the screen from every entry point by one of two paths, chosen by Android version. The
 * device admin path relies on UtilsManager for its state check and policy manager. lock reads the
 * vibration flag from the default preferences on every call, so a change made in the
 * personalization screen counts from the next lock. Also asks the launcher to pin the app's
 * widget.
 */
package com.jalleTra.lockscreen.utils

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.preference.PreferenceManager
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.core.accessibilityservice.LockWidgetAccessibilityService
import com.jalleTra.lockscreen.core.widget.LockScreenWidget

object Utils {

    /**
     * From Android 9 the connected accessibility service locks the screen; below 9 the device
     * admin does, when it is active. The vibration setting gives a short buzz with it.
     */
    fun lock(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // instance is null until the service connects, and LockTest shows lock no longer
            // reaches it after it unbinds; in either case the ?. call skips the lock.
            LockWidgetAccessibilityService.instance
                ?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)
        } else if (UtilsManager.isServiceEnabled(context)) {
            UtilsManager.policyManager(context).lockNow()
        }
        // The flag defaults to false, so with no saved choice there is no buzz; it is read
        // whichever lock path ran.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.vibration), false)
        ) {
            vibrate(context)
        }
    }

    /**
     * The suppression covers the VIBRATOR_SERVICE lookup and the millisecond vibrate overload used
     * below Android 8.
     */
    @Suppress("DEPRECATION")
    private fun vibrate(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 50 ms at the device's default strength; VibrationEffect only exists from Android 8,
            // hence the plain 50 ms call below it.
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(50)
        }
    }

    /**
     * Asks the launcher to pin the home-screen widget.
     */
    fun pinWidget(activity: Activity) {
        // When getSystemService returns null, nothing is requested. The two nulls mean no extra
        // options and no callback after pinning.
        activity.getSystemService(AppWidgetManager::class.java)
            ?.requestPinAppWidget(ComponentName(activity, LockScreenWidget::class.java), null, null)
    }
}
