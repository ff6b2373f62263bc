/*
 * Stores and reads boolean flags in a private preferences file named app_preferences, which is
 * looked up afresh on every call.
 */
package com.jalleTra.lockscreen.utils

import android.content.Context
import android.content.SharedPreferences
import com.jalleTra.lockscreen.App

/**
 * The app's own flags, kept apart from the settings screens' default preferences. Callers pass no
 * context, so the preferences are reached through the running App.
 */
object AppPreferenceManager {

    private fun preferences(): SharedPreferences =
        App.instance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun getSavedPref(key: String, defaultValue: Boolean): Boolean =
        preferences().getBoolean(key, defaultValue)

    fun saveToPref(key: String, value: Boolean) {
        // apply() writes to disk in the background, but the new value is visible at once to the
        // next getSavedPref call.
        preferences().edit().putBoolean(key, value).apply()
    }
}
