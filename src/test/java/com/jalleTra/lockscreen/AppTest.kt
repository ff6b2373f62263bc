/*
 * Checks start-up and the main screen under Robolectric. The tests cover the notification channel
 * created when the app starts and the night mode applied from the saved theme. They also cover the
 * version event being logged only once, the two tabs, and the general settings entries with the
 * screens they open. Activities are built with setup(), and what they launched is read from the
 * shadow's queue of started activities.
 */
package com.jalleTra.lockscreen

import android.app.NotificationManager
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jalleTra.lockscreen.adapters.AppViewPagerAdapter
import com.jalleTra.lockscreen.fragments.GeneralSettingsFragment
import com.jalleTra.lockscreen.ui.ShortcutActivity
import com.jalleTra.lockscreen.utils.AnalyticsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class AppTest : AppTestCase() {

    @Test
    fun startAppliesTheSavedThemeAndStartOpensTheMainScreen() {
        // The channel already exists before any activity is built, so it is created during
        // application start-up.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(App.CHANNEL_ID))

        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // With no theme saved, the intro applies dark mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        intro.findViewById<TextView>(R.id.startBtn).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)

        // Each pass saves one theme value, builds a fresh intro and expects that value's night
        // mode.
        for ((theme, mode) in listOf(
            R.string.app_theme_light to AppCompatDelegate.MODE_NIGHT_NO,
            R.string.app_theme_follow_system to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )) {
            // commit() writes synchronously, so the intro built next reads the new value.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.app_theme_key), app.getString(theme)).commit()
            Robolectric.buildActivity(IntroActivity::class.java).setup()
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun versionEventIsLoggedOncePerInstall() {
        // The intro is launched twice, yet only one line must be logged: the second launch does
        // not log the event again.
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        Robolectric.buildActivity(IntroActivity::class.java).setup()
        assertEquals(listOf("mobile version new"), ShadowLog.getLogsForTag(AnalyticsUtils.TAG).map { it.msg })
    }

    @Test
    fun mainScreenHasGeneralAndPersonalizationTabs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Titles are read in tab order, so swapping the pager's pages fails this check.
        assertEquals(listOf("General", "Personalization"), (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text })
        assertTrue(main.findViewById<ViewPager2>(R.id.viewPager).adapter is AppViewPagerAdapter)
    }

    @Test
    fun generalEntriesOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // fragment() idles the looper first, so the pager has attached the general page.
        val general = fragment<GeneralSettingsFragment>(main)
        val screen = general.preferenceScreen
        // Only entries that carry an intent open a screen; the filter keeps their order on the
        // preference screen.
        val entries = (0 until screen.preferenceCount).map { screen.getPreference(it) }.filter { it.intent != null }
        val opened = entries.map {
            // Each click starts its intent, and nextStartedActivity takes it off Robolectric's
            // queue, so the next entry's start is the one read next.
            it.performClick()
            shadowOf(main).nextStartedActivity.component?.shortClassName
        }
        // Short class names are relative to the package, hence the leading dot.
        assertEquals(
            listOf(".ui.WidgetActivity", ".ui.FloatingButtonActivity", ".ui.NotificationActivity",
                ".ui.TileActivity", ".ui.ShortcutActivity", ".ui.TutorialActivity"), opened
        )
        // Under the SDK Robolectric runs here, the tile entry is shown and the shortcut entry is
        // hidden.
        assertTrue(general.findPreference<Preference>(main.getString(R.string.tile_key))!!.isVisible)
        assertFalse(general.findPreference<Preference>(main.getString(R.string.shortcut_key))!!.isVisible)
    }

    @Test
    fun shortcutScreenShowsItsLayout() {
        val shortcut = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        // The content frame's first child must be a bare TextView, or the cast fails.
        val content = shortcut.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(shortcut.getString(R.string.shortcut_text), content.text.toString())
    }
}
