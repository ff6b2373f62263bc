/*
 * Gives preference screens shared helpers: changeAppTheme maps a stored theme string onto the
 * app-wide AppCompat night mode, and the remaining checks gate features by API level.
 */
package com.jalleTra.lockscreen.base

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceFragmentCompat
import com.jalleTra.lockscreen.R

abstract class BaseSettingsFragment : PreferenceFragmentCompat() {

    fun changeAppTheme(newTheme: String) {
        // The branches compare against localized string resources; a value matching none of the
        // three leaves the current night mode unchanged.
        when (newTheme) {
            getString(R.string.app_theme_follow_system) -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            getString(R.string.app_theme_dark) -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            getString(R.string.app_theme_light) -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    /**
     * True on API 28 (Android 9) and later.
     */
    fun isNewVersion() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    fun isShortcutSupported() =
        false

    fun isTileSupported() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

}
