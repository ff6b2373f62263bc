/*
 * Shows the general settings screen and ties its service switch to UtilsManager. The shortcut and
 * tile entries are shown or hidden by base-class checks, and the switch summaries depend on
 * isNewVersion. Flipping the switch goes through preferenceChangeListener, which calls
 * UtilsManager.changeServiceStatus and lets the switch move only when that result allows it.
 * onResume re-reads the real status, so the switch matches changes made outside this screen.
 */
package com.jalleTra.lockscreen.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.base.BaseSettingsFragment
import com.jalleTra.lockscreen.utils.UtilsManager

class GeneralSettingsFragment : BaseSettingsFragment() {

    /**
     * Returning false from this listener keeps the switch in its old position. Example: switching
     * on when changeServiceStatus returns false gives false || false, so the switch stays off.
     */
    private val preferenceChangeListener =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            if (preference.key == getString(R.string.service_switch_key)) {
                val isEnable = newValue as Boolean
                context?.let { context ->
                    /**
                     * Changing service status based on switch state
                     * @return when switching on, true only if the service started successfully;
                     * when switching off, always true
                     */
                    return@OnPreferenceChangeListener UtilsManager.changeServiceStatus(
                        context,
                        isEnable
                    ) || !isEnable
                }
            }
            // A change to any other key, or one made while the fragment has no context, is
            // accepted.
            true
        }

    @SuppressLint("NewApi")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.general_screen_preferences, rootKey)
        initPreferencesListener()
    }

    private fun initPreferencesListener() {
        val shortcutPreference = findPreference<Preference>(getString(R.string.shortcut_key))
        if (shortcutPreference != null) {
            shortcutPreference.isVisible = isShortcutSupported()
        }
        val tilePreference: Preference? = findPreference(getString(R.string.tile_key))
        if (tilePreference != null) {
            tilePreference.isVisible = isTileSupported()
        }
        val serviceSwitch: SwitchPreferenceCompat? = findPreference(getString(R.string.service_switch_key))
        serviceSwitch?.onPreferenceChangeListener = preferenceChangeListener
        if (isNewVersion()) {
            serviceSwitch?.summaryOff = getString(R.string.summary_off_new)
            serviceSwitch?.summaryOn = getString(R.string.summary_on_new)
        } else {
            serviceSwitch?.summaryOff = getString(R.string.summary_off_old)
            serviceSwitch?.summaryOn = getString(R.string.summary_on_old)
        }
    }

    override fun onResume() {
        super.onResume()
        // With no context, the switch keeps its stored value.
        context?.let {
            findPreference<SwitchPreferenceCompat>(getString(R.string.service_switch_key))?.isChecked =
                UtilsManager.isServiceEnabled(it)
        }
    }
}
