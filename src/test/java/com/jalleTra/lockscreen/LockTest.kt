/*
 * Covers the lock paths and the settings that control them. The tests check the service switch in
 * the general tab, and the vibration checkbox and theme list in the personalization tab. They
 * check the quick settings tile and that Utils.lock goes only through a connected service. The
 * last test pins down how isAccessibilitySettingsOn reads the system's enabled-services string.
 */
package com.jalleTra.lockscreen

import android.content.Intent
import android.os.Vibrator
import android.provider.Settings
import android.service.quicksettings.Tile
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import androidx.viewpager2.widget.ViewPager2
import com.jalleTra.lockscreen.core.accessibilityservice.LockWidgetAccessibilityService
import com.jalleTra.lockscreen.core.tile.LockScreenTileService
import com.jalleTra.lockscreen.fragments.GeneralSettingsFragment
import com.jalleTra.lockscreen.fragments.PersonalizationSettingsFragment
import com.jalleTra.lockscreen.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LockTest : AppTestCase() {

    @Test
    fun lockServiceSwitchFollowsTheRealState() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // fragment() idles first, so the pager has added the general page.
        val switch = fragment<GeneralSettingsFragment>(controller.get())
            .findPreference<SwitchPreferenceCompat>(app.getString(R.string.service_switch_key))!!
        assertEquals(app.getString(R.string.summary_off_new), switch.summaryOff)
        assertEquals(app.getString(R.string.summary_on_new), switch.summaryOn)

        // A tap does not turn the service on: it only opens accessibility settings, so the switch
        // stays off.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // The settings change alone is not seen until the screen resumes and reads the state
        // again.
        enableLockService()
        controller.pause().resume()
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(switch.isChecked)
    }

    @Test
    fun vibrationCheckboxAndThemeList() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Moving to the second page makes the pager create its fragment.
        main.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        val personalization = fragment<PersonalizationSettingsFragment>(main)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        // No lock service is connected, so this call only tests the vibration, which is off while
        // the checkbox is unset.
        Utils.lock(app)
        assertEquals(0L, vibrator.milliseconds)
        // The click toggles the checkbox and saves true under the vibration key.
        personalization.findPreference<CheckBoxPreference>(app.getString(R.string.vibration))!!.performClick()
        Utils.lock(app)
        // Any positive recorded duration shows the buzz happened.
        assertTrue(vibrator.milliseconds > 0)

        val themes = personalization.findPreference<ListPreference>(app.getString(R.string.app_theme_key))!!
        // The list is hidden, but its change listener still applies the theme when called
        // directly.
        assertFalse(themes.isVisible)
        for ((theme, mode) in listOf(
            R.string.app_theme_light to AppCompatDelegate.MODE_NIGHT_NO,
            R.string.app_theme_dark to AppCompatDelegate.MODE_NIGHT_YES,
            R.string.app_theme_follow_system to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )) {
            // callChangeListener runs the listener without saving the value.
            themes.callChangeListener(app.getString(theme))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun tileIsActiveWhileTheServiceIsOnAndATapLocks() {
        // setupService creates the tile service; onStartListening is called by hand, as the system
        // calls it when the panel opens.
        val tile = Robolectric.setupService(LockScreenTileService::class.java)
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        enableLockService()
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)

        val lockService = connectLockService()
        // A tap on the active tile locks through the connected service.
        tile.onClick()
        assertEquals(1, locks(lockService))
    }

    @Test
    fun lockGoesThroughTheConnectedServiceOnly() {
        // No instance exists before connecting, so this lock does nothing and is not counted.
        Utils.lock(app)
        val lockService = connectLockService()
        Utils.lock(app)
        assertEquals(1, locks(lockService))
        // After onUnbind, lock no longer reaches the service, so the count stays at 1.
        lockService.onUnbind(Intent())
        Utils.lock(app)
        assertEquals(1, locks(lockService))
    }

    @Test
    fun accessibilitySettingsRules() {
        val entry = "${app.packageName}/${LockWidgetAccessibilityService::class.java.name}"
        val resolver = app.contentResolver
        assertFalse(LockWidgetAccessibilityService.isAccessibilitySettingsOn(app))
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        // The list is colon-separated and matched without regard to case: the upper-cased entry
        // after another service still counts.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a.b/a.b.C:${entry.uppercase()}")
        assertTrue(LockWidgetAccessibilityService.isAccessibilitySettingsOn(app))
        // A longer class name that starts with the entry does not match, so whole entries are
        // compared.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a.b/a.b.C:$entry.Other")
        assertFalse(LockWidgetAccessibilityService.isAccessibilitySettingsOn(app))
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, entry)
        // With the global flag at 0, the listed entry is not enough.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0)
        assertFalse(LockWidgetAccessibilityService.isAccessibilitySettingsOn(app))
    }
}
