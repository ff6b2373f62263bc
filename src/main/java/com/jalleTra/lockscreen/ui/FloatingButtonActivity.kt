/*
 * Lets the user grant the overlay permission, start the floating lock button service, and set the
 * button's size, opacity and colours. A tap on the add button first checks the overlay permission.
 * If an interstitial ad is loaded, the ad is shown and its close callback carries on. Otherwise
 * showFloatingView runs at once: it checks auto-start on ROMs that AutoStartHelper flags, then the
 * overlay permission, then hands off to startFloatingViewService. Releasing a seek bar writes the
 * new value to default preferences and restarts the service. Colours from the picker dialog go to
 * the customization sheet held in a field.
 */
package com.jalleTra.lockscreen.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.base.BaseActivity
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithFloatingService
import com.jalleTra.lockscreen.utils.AnalyticsUtils
import com.jalleTra.lockscreen.utils.AppPreferenceManager
import com.jalleTra.lockscreen.utils.AutoStartHelper
import com.jalleTra.lockscreen.utils.PreferencesManager
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager
import kotlinx.android.synthetic.main.activity_floating_button.*

class FloatingButtonActivity : BaseActivity(), ColorPickerDialogListener {

    // initAd runs before any click listener can fire, because every click handler reads the
    // lateinit mInterstitialAd.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_floating_button)
        // A sheet that the system restored with this activity gets the picked colours too.
        customizationBottomDialogFragment = supportFragmentManager.findFragmentByTag(CustomizationBottomDialogFragment.TAG) as? CustomizationBottomDialogFragment
        initAd()
        // From API 23 the overlay permission can only be granted in the system settings screen.
        // Below 23 it is granted at install, so this button starts the service directly.
        checkPermission?.setOnClickListener {
            AnalyticsUtils.logEventToAnalytics("CHECK_FLOATING_PERMISSION_CLICKED")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(it.context)) {
                    displayToast(R.string.permission_granted)
                } else {
                    // The activity does nothing else on return, since onActivityResult only calls
                    // super. Once permission is granted, the user taps again to start the button.
                    startActivityForResult(
                            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")),
                            CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE)
                }
            } else {
                startFloatingViewService(this)
                displayToast(R.string.permission_granted)
            }
        }
        // Without permission this reuses the check button's handler through performClick, which
        // opens the settings screen, and then stops.
        AddFloatingBtn?.setOnClickListener {
            AnalyticsUtils.logEventToAnalytics("ADD_FLOATING_CLICKED")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(it.context)) {
                    checkPermission?.performClick()
                    return@setOnClickListener
                }
            }
            // If the ad is still loading or failed to load, isLoaded is false and the floating
            // view starts without an ad. Otherwise onAdClosed starts it.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            } else {
                showFloatingView(this)
            }
        }
        // The returned sheet is kept so that onColorSelected can forward picked colours to it.
        widgetCustomization?.setOnClickListener {
            customizationBottomDialogFragment = CustomizationBottomDialogFragment.showSheet(supportFragmentManager,true)
        }

     getViewSizeAndAlpha(this)

    }


    // Assigned in initAd, and reassigned there on every onCreate.
    private lateinit var mInterstitialAd: InterstitialAd

    // Stops the running service, then starts it again as a foreground service with a freshly
    // computed cutout safe area.
    private fun restartService() {
        val intent = Intent(this, LockScreenWithFloatingService::class.java)
        stopService(intent)
        intent.putExtra(
            LockScreenWithFloatingService.EXTRA_CUTOUT_SAFE_AREA,
            FloatingViewManager.findCutoutSafeArea(this)
        )
        ContextCompat.startForegroundService(this, intent)
    }

    // Stored values are applied to the seek bars before the listeners are attached. Changes are
    // written only in onStopTrackingTouch, so one drag gives one preference write and one service
    // restart.
    private fun getViewSizeAndAlpha(context: Context){
        val sliderProgress = PreferencesManager.getFloatingViewSize(context)
        val alphaProgress = PreferencesManager.getFloatingViewAlpha(context)
        floatingSizeSeekBar?.progress = sliderProgress
        floatingOpacitySeekBar?.progress = alphaProgress

        floatingSizeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {
                val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@FloatingButtonActivity)
                val editor: SharedPreferences.Editor = prefs.edit()
                // The stored size never goes below 100
                val sliderNewProgress = (seek?.progress ?: 550).coerceAtLeast(100)

                editor.putInt(
                        getString(R.string.floating_view_size_key),
                        sliderNewProgress
                )
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the value is already visible when restartService runs next.
                editor.apply()
                restartService()
            }
        })

        floatingOpacitySeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {
                val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@FloatingButtonActivity)
                val editor: SharedPreferences.Editor = prefs.edit()
                // Opacity is stored as the raw progress, with no lower bound. A null SeekBar falls
                // back to 255.
                val opacity =  (seek?.progress ?: 255)
                editor.putInt(
                        getString(R.string.floating_view_opacity_key),
                    opacity
                )
                editor.apply()
                restartService()
            }
        })

    }
    // When auto-start has not been granted on a flagged ROM, it only opens the auto-start request
    // and returns. The user must tap again afterwards.
    private fun showFloatingView(context: Context) {

        val mAutoStart: Boolean = AppPreferenceManager.getSavedPref(
            "PREF_KEY_APP_AUTO_START",
            false
        )
        if (AutoStartHelper.getInstance().isChinesRom&& !mAutoStart) {
            AutoStartHelper.getInstance().getAutoStartPermission(this)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                startFloatingViewService(this)
            } else {
                startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)),
                        CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE)
            }
        } else {
            startFloatingViewService(this)
        }
    }

    private fun startFloatingViewService(activity: Activity) {
        // The floating view is not started when the window never lays out into the display cutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity.window.attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                return
            }
        }
        val intent = Intent(activity, LockScreenWithFloatingService::class.java)
        // The safe area is computed from this activity's window and passed to the service as an
        // extra.
        intent.putExtra(
                LockScreenWithFloatingService.EXTRA_CUTOUT_SAFE_AREA,
                FloatingViewManager.findCutoutSafeArea(activity)
        )
        // On Android O and later this starts a foreground service. Below O, ContextCompat falls
        // back to a plain startService.
        ContextCompat.startForegroundService(activity, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    // The interstitial is loaded once here and reloaded after each close, so a later tap can show
    // another ad. The banner adView is loaded separately.
    private fun initAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_FLOATING_INTERSTITIAL_AD_UNIT_ID"
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.adListener = object : AdListener() {
            // Resumes the add action that the ad interrupted.
            override fun onAdClosed() {
                showFloatingView(this@FloatingButtonActivity)
                mInterstitialAd.loadAd(AdRequest.Builder().build())

            }
        }
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        adView?.destroy()
    }

    // Null until a restored sheet is found in onCreate or the sheet is opened. While null, picked
    // colours are ignored.
    var customizationBottomDialogFragment: CustomizationBottomDialogFragment? = null

    companion object {
        /**
         * Identifies the overlay-permission settings request passed to startActivityForResult.
         */
        private val CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE = 100
    }

    // dialogId is passed through so the sheet can tell which picker dialog produced the colour.
    override fun onColorSelected(dialogId: Int, color: Int) {
        customizationBottomDialogFragment?.setSelectedColor(color,dialogId)
    }


    override fun onDialogDismissed(dialogId: Int) {}
}
