/*
 * Lets the user start or stop the notification-based lock service. On open, one of two buttons is
 * shown, chosen from the service's static isServiceCreated flag. Each button records the wanted
 * action in isShow. If an interstitial is loaded, it is shown and onAdClosed applies isShow.
 * Otherwise changeNotificationServiceStatus applies it at once. Starting is blocked on flagged
 * ROMs until auto-start is granted.
 */
package com.jalleTra.lockscreen.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.base.BaseActivity
import com.jalleTra.lockscreen.core.floatingservies.LockScreenWithNotificationService
import com.jalleTra.lockscreen.utils.AnalyticsUtils
import com.jalleTra.lockscreen.utils.AppPreferenceManager
import com.jalleTra.lockscreen.utils.AutoStartHelper
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        initAd()
        // Button visibility is decided only here, from the flag as it stands when the activity is
        // created.
        if (LockScreenWithNotificationService.isServiceCreated) {
            stopNotification?.visibility = View.VISIBLE
            showNotification?.visibility = View.GONE
        }else{
            stopNotification?.visibility = View.GONE
            showNotification?.visibility = View.VISIBLE
        }
        showNotification?.setOnClickListener {
            AnalyticsUtils.logEventToAnalytics("SHOW_NOTIFICATION_CLICKED")
            // Kept in a field because onAdClosed takes no arguments and must know which button was
            // tapped.
            isShow = true
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            } else {
                changeNotificationServiceStatus(isShow)
            }
        }
        stopNotification?.setOnClickListener {
            AnalyticsUtils.logEventToAnalytics("STOP_NOTIFICATION_CLICKED")
            isShow = false
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            } else {
                changeNotificationServiceStatus(isShow)
            }
        }
    }

    // With show true it checks auto-start, starts the foreground service and shows a toast. With
    // false it stops the service and shows a toast.
    private fun changeNotificationServiceStatus(show: Boolean){
        val intent = Intent(this, LockScreenWithNotificationService::class.java)
        if (show) {
            val mAutoStart: Boolean = AppPreferenceManager.getSavedPref(
                "PREF_KEY_APP_AUTO_START",
                false
            )
            if (AutoStartHelper.getInstance().isChinesRom && !mAutoStart) {
                AutoStartHelper.getInstance().getAutoStartPermission(this)
                return
            }
            ContextCompat.startForegroundService(this, intent)
            displayToast(R.string.notification_started)
        } else {
            stopService(intent)
            displayToast(R.string.notification_stoped)
        }
    }
    // Defaults to true, so a close without a prior tap would start the service.
    var isShow = true

    private lateinit var mInterstitialAd: InterstitialAd


    private fun initAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_NOTIFICATION_INTERSTITIAL_AD_UNIT_ID"
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // After each close, the pending action runs and a new ad is requested for the next tap.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                changeNotificationServiceStatus(isShow)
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

}
