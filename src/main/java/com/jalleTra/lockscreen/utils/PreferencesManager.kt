/*
 * Both getters read the default shared preferences with keys taken from string resources, so they
 * stay in step with whatever key the settings screen writes under.
 */
package com.jalleTra.lockscreen.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.jalleTra.lockscreen.R

/**
 * Reads the floating button's settings where FloatingButtonActivity's seek bars save them, with
 * that screen's fallbacks when nothing is saved.
 */
object PreferencesManager {

    /**
     * 550 is also the starting seek bar progress that FloatingTest expects when nothing has been
     * saved.
     */
    fun getFloatingViewSize(context: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(context.getString(R.string.floating_view_size_key), 550)

    /**
     * 255 is full opacity on the 0–255 image alpha scale, so an unsaved opacity draws the button
     * fully solid.
     */
    fun getFloatingViewAlpha(context: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(context.getString(R.string.floating_view_opacity_key), 255)
}
