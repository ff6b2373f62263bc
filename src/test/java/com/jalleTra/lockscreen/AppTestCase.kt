/*
 * Base class for the app's Robolectric tests. It provides the application, a looper idle helper
 * and a typed fragment lookup. It also has helpers that switch on, connect and count the locks of
 * the accessibility lock service. The @After hook resets the static fields held by AppCompat and
 * the app's services, so values set in one test don't carry into the next.
 */
package com.jalleTra.lockscreen

import android.accessibilityservice.AccessibilityService
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import com.jalleTra.lockscreen.core.accessibilityservice.LockWidgetAccessibilityService
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithFloatingService
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithNotificationService
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs under Robolectric and clears the app's static state after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestCase {

    /**
     * Robolectric builds a fresh application for each test, and this is it.
     */
    protected val app = RuntimeEnvironment.getApplication()

    @After
    fun clearStaticState() {
        // AppCompat keeps every activity's delegate, and a night mode change recreates them all:
        // forget this test's activities before the next one changes it.
        AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").run {
            // The field is private, so reflection opens it; clearing it in place empties the same
            // collection that AppCompat keeps.
            isAccessible = true
            (get(null) as MutableCollection<*>).clear()
        }
        // Unspecified is AppCompat's starting mode, so the next test begins as if no theme had
        // ever been applied.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        LockWidgetAccessibilityService.instance = null
        LockScreenWithFloatingService.bitmap = null
        LockScreenWithNotificationService.serviceInstance = null
        // Clears the JSON file path a test may set, so later tests don't read that file.
        System.clearProperty("firebase.database.file")
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reified so the filter can check T at runtime; single() fails when there are zero fragments
     * of that type or more than one.
     */
    protected inline fun <reified T> fragment(activity: FragmentActivity): T {
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** Turns the lock service on in the system's settings, as the user does. */
    protected fun enableLockService() {
        // Both settings are needed: LockTest shows isAccessibilitySettingsOn reads false while
        // this flag is 0, even with the entry listed.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        // The entry has the form package/fully qualified class name.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/${LockWidgetAccessibilityService::class.java.name}")
    }

    /** The lock service, connected as Android connects it. */
    protected fun connectLockService(): LockWidgetAccessibilityService {
        val service = Robolectric.setupService(LockWidgetAccessibilityService::class.java)
        // onServiceConnected is protected, so it is called by reflection; setupService by itself
        // only creates the service.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").run {
            isAccessible = true
            invoke(service)
        }
        return service
    }

    /**
     * Counts only the lock actions the shadow recorded; any other global action is ignored.
     */
    protected fun locks(service: LockWidgetAccessibilityService) =
        shadowOf(service).globalActionsPerformed.count { it == AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN }
}
