/*
 * Loads the personalization screen and routes changes of the app theme list into changeAppTheme
 * from the base class. The theme entry is hidden from view but still keeps its listener.
 */
package com.jalleTra.lockscreen.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.base.BaseSettingsFragment

class PersonalizationSettingsFragment : BaseSettingsFragment() {
    @SuppressLint("NewApi")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.personalization_screen_preferences, rootKey)
        initPreferencesListener()
    }

    private fun initPreferencesListener() {
        val appThemePreference = findPreference<ListPreference?>(
            getString(R.string.app_theme_key)
        )
        appThemePreference?.isVisible = false
        appThemePreference?.onPreferenceChangeListener = preferenceChangeListener
    }

    private val preferenceChangeListener =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            when (preference.key) {
                getString(R.string.app_theme_key) -> {
                    changeAppTheme(newValue.toString())
                }
            }
            // Every change is accepted, so the new value is always saved, even for keys other than
            // the theme.
            return@OnPreferenceChangeListener true
        }
}
