/*
 * Declares an accessibility service that reacts to no events and only publishes itself through a
 * static instance while bound, plus two ways to check whether the user has enabled it. One asks
 * AccessibilityManager for the enabled service list and matches package and class name; the other
 * reads the secure settings directly, first the global accessibility flag, then the
 * colon-separated list of enabled component names.
 */
package com.jalleTra.lockscreen.core.accessibilityservice

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

class LockWidgetAccessibilityService : AccessibilityService() {

    companion object {

        /**
         * Set in onServiceConnected and cleared in onUnbind, so it is non-null only between those
         * two callbacks.
         */
        var instance: LockWidgetAccessibilityService? = null

        fun isAccessibilityServiceEnabled(mContext: Context): Boolean {
            var enabled = false
            val am = mContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

            val enabledServices = am?.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK)

            // Scanning continues after a match; the result is true if any entry matches both
            // package and class name.
            enabledServices?.forEach { enabledService ->
                val enabledServiceInfo = enabledService.resolveInfo.serviceInfo
                if (enabledServiceInfo.packageName == mContext.packageName &&
                    enabledServiceInfo.name == LockWidgetAccessibilityService::class.java.name
                ) {
                    enabled = true
                }
            }
            return enabled
        }

        fun isAccessibilitySettingsOn(mContext: Context): Boolean {
            // Built as package/fully.qualified.ClassName, the form each entry of the
            // enabled-services setting is compared against below.
            val service = (mContext.packageName +
                    "/" + LockWidgetAccessibilityService::class.java.canonicalName)

            // Stays 0 when the setting does not exist, which makes the method return false without
            // reading the service list.
            var accessibilityEnabled = 0
            try {
                accessibilityEnabled = Settings.Secure.getInt(
                    mContext.applicationContext.contentResolver,
                    Settings.Secure.ACCESSIBILITY_ENABLED
                )
            } catch (e: Settings.SettingNotFoundException) {
            }


            val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')

            if (accessibilityEnabled == 1) {
                val settingValue = Settings.Secure.getString(
                    mContext.applicationContext.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                if (settingValue != null) {
                    mStringColonSplitter.setString(settingValue)
                    while (mStringColonSplitter.hasNext()) {
                        val accessibilityService = mStringColonSplitter.next()

                        // The comparison ignores case.
                        if (accessibilityService.equals(service, ignoreCase = true)) {
                            return true
                        }
                    }
                }
            }

            return false
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {

    }

    override fun onInterrupt() {

    }

    override fun onServiceConnected() {
        instance = this
    }

    override fun onUnbind(intent: Intent): Boolean {
        instance = null
        return super.onUnbind(intent)
    }

}
