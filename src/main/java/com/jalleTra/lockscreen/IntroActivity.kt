/*
 * Intro screen that applies the saved theme, shows a banner ad, logs a device-version event once,
 * and opens MainActivity from the start button. Night mode is set before setContentView so the
 * layout inflates with the chosen theme. The ad is loaded in onCreate and released in onDestroy
 * through the same view id.
 */
package com.jalleTra.lockscreen

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.jalleTra.lockscreen.base.BaseActivity
import com.jalleTra.lockscreen.utils.AnalyticsUtils
import com.jalleTra.lockscreen.utils.AppPreferenceManager

class IntroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        // With no stored value the theme falls back to dark.
        val theme = preference.getString(
            getString(R.string.app_theme_key),
            getString(R.string.app_theme_dark)
        )
        // A stored value matching none of the three strings leaves the night mode unchanged.
        when (theme) {
            getString(R.string.app_theme_follow_system) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            getString(R.string.app_theme_dark) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            getString(R.string.app_theme_light) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
        setContentView(R.layout.activity_intro)
        initAd()
        checkMobileVersionAndLog()
        val toMainBtn: MaterialButton? = findViewById(R.id.startBtn)
        toMainBtn?.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun checkMobileVersionAndLog(){
        // The default true makes the first launch, with no stored key, log the event; the false
        // written below makes later launches skip it.
        val isFirstRun: Boolean = AppPreferenceManager.getSavedPref("APP_FIRST_RUN_KEY",true)
        if(isFirstRun){
            val androidVersion = Build.VERSION.SDK_INT
            // P is API 28: a device on API 28 or higher logs "mobile version new", while one on
            // API 27 logs "mobile version old".
            if(androidVersion>=Build.VERSION_CODES.P){
                AnalyticsUtils.logEventToAnalytics("mobile version new")
            }else{
                AnalyticsUtils.logEventToAnalytics("mobile version old")
            }
            AppPreferenceManager.saveToPref("APP_FIRST_RUN_KEY",false)
        }
    }

    private fun initAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        val mAdView: AdView? = findViewById(R.id.adView)
        mAdView?.loadAd(adRequest)
    }


    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    /**
     * Looks the banner up again by id, so it finds the same view that initAd loaded.
     */
    private fun destroyAd() {
        val mAdView: AdView? = findViewById(R.id.adView)
        mAdView?.destroy()
    }

}
