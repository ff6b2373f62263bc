/*
 * Answers whether locking is available and sends the user to switch it on or off. The
 * accessibility service is used from Android 9, and the LockAdminReceiver device admin below it.
 * Utils.lock uses isServiceEnabled and policyManager for the older path. Every intent carries the
 * new-task flag, so callers may pass any context.
 */
package com.jalleTra.lockscreen.utils

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.jalleTra.lockscreen.core.accessibilityservice.LockWidgetAccessibilityService

/**
 * The lock service: LockWidgetAccessibilityService from Android 9, the device admin below 9.
 */
object UtilsManager {

    /**
     * From Android 9 the answer comes from the secure accessibility settings, not from whether the
     * service has connected. LockTest shows the tile turning active from the settings alone.
     */
    fun isServiceEnabled(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LockWidgetAccessibilityService.isAccessibilitySettingsOn(context)
        } else {
            policyManager(context).isAdminActive(admin(context))
        }

    /**
     * Only the user can switch an accessibility service, so from Android 9 this opens the
     * accessibility settings either way. Below 9 enabling asks for the device admin and disabling
     * removes it. Answers whether the service is on, or true once the admin is removed.
     */
    fun changeServiceStatus(context: Context, enable: Boolean): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an activity, such as a tile or a service.
            context.startActivity(
                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            // This is read right after settings open, so it reports the state from before the user
            // acts there. LockTest shows the main screen's switch picking up the change only when
            // it resumes.
            return isServiceEnabled(context)
        }
        // Disabling below 9 needs no screen: the app can drop its own admin directly.
        if (!enable) {
            policyManager(context).removeActiveAdmin(admin(context))
            return true
        }
        // The extra names the admin component that the system's add-admin screen asks the user to
        // activate.
        context.startActivity(
            Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return isServiceEnabled(context)
    }

    /**
     * getSystemService by name returns Object, hence the cast; Utils uses this manager for
     * lockNow.
     */
    fun policyManager(context: Context) =
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    /**
     * The same component is used to add, remove and check the admin, so all three always refer to
     * one receiver.
     */
    private fun admin(context: Context) = ComponentName(context, LockAdminReceiver::class.java)
}
