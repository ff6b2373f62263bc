/*
 * Looks up the device maker in a fixed table of auto-start settings screens and opens the matching
 * screen for the user. After the attempt it records a flag in AppPreferenceManager. Callers reach
 * the one shared instance through getInstance(). They ask isChinesRom first to learn whether the
 * gate applies on this device, then call getAutoStartPermission with the current activity.
 */
package com.jalleTra.lockscreen.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Build

/**
 * Some makers' ROMs keep an app's services from starting until the user allows it on the
 * maker's own auto-start screen. This knows that screen for each of those makers.
 */
class AutoStartHelper private constructor() {

    /**
     * Keys are lowercase maker names, which matches the lowercased lookup below; a maker missing
     * from the map gets no screen.
     */
    private val autoStartScreens = mapOf(
        "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        "huawei" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        "letv" to ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    )

    /**
     * Build.MANUFACTURER is lowercased first, so a mixed-case maker string still finds its
     * lowercase key; an unknown maker gives null.
     */
    private fun autoStartScreen() = autoStartScreens[Build.MANUFACTURER.lowercase()]

    /** True on a maker's ROM whose auto-start screen this knows. */
    val isChinesRom: Boolean
        get() = autoStartScreen() != null

    /**
     * Opens the maker's auto-start screen where it resolves, and saves PREF_KEY_APP_AUTO_START so
     * that the next start goes on.
     */
    fun getAutoStartPermission(activity: Activity) {
        // With no screen for this maker the method returns before the flag is saved, so the flag
        // is only ever set on makers in the map.
        val intent = Intent().setComponent(autoStartScreen() ?: return)
        // If the screen is missing on this device, startActivity throws ActivityNotFoundException;
        // it is caught, and the flag below is still saved.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
        AppPreferenceManager.saveToPref("PREF_KEY_APP_AUTO_START", true)
    }

    companion object {
        /**
         * Built eagerly when the companion loads; the private constructor keeps this the only
         * instance.
         */
        private val instance = AutoStartHelper()

        fun getInstance(): AutoStartHelper = instance
    }
}
