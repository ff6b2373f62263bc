/*
 * Offers two actions on the widget screen, adding a home-screen widget and opening a customization
 * sheet, alongside a banner ad. The add button picks a path by Android version and pin support:
 * either pinning through Utils.pinWidget or sending the user to WidgetHelpActivity. The
 * customization button shows CustomizationBottomDialogFragment and keeps the returned instance in
 * a field. This lets colors reported to onColorSelected by the color picker reach that sheet.
 */
package com.jalleTra.lockscreen.ui

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.base.BaseActivity
import com.jalleTra.lockscreen.utils.AnalyticsUtils
import com.jalleTra.lockscreen.utils.Utils

class WidgetActivity : BaseActivity(), ColorPickerDialogListener {

    /**
     * Kept so that onColorSelected can pass the picked color to the sheet. It stays null until the
     * customization button is tapped or a sheet is restored, and colors picked before then are
     * dropped.
     */
    var customizationBottomDialogFragment: CustomizationBottomDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget)
        // A sheet that the system restored with this activity gets the picked colours too.
        customizationBottomDialogFragment = supportFragmentManager.findFragmentByTag(CustomizationBottomDialogFragment.TAG) as? CustomizationBottomDialogFragment
        initAd()
        findViewById<MaterialButton>(R.id.addWidgetBtn)?.setOnClickListener {
            AnalyticsUtils.logEventToAnalytics("ADD_WIDGET_CLICKED")
            // Before API 28 a pin request is never tried, and the help screen replaces this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                addWidget()
            } else {
                startLegacyHelp()
            }
        }
        findViewById<MaterialButton>(R.id.widgetCustomization)?.setOnClickListener {
            // Each tap shows a sheet and repoints the field at it, so picked colors go to the
            // sheet returned last.
            customizationBottomDialogFragment = CustomizationBottomDialogFragment.showSheet(
                supportFragmentManager, false
            )
        }
    }

    private fun initAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView)?.loadAd(adRequest)
    }

    fun startLegacyHelp() {
        startActivity(Intent(this, WidgetHelpActivity::class.java))
        // Because of this finish, Back from the help screen does not return here. The zero
        // transition shows the switch without animation.
        finish()
        overridePendingTransition(0,0)
    }

    fun addWidget() {
        // getSystemService can return null, and the == true check below treats null like a
        // launcher without pin support.
        val appWidgetManager =
            this@WidgetActivity.getSystemService(AppWidgetManager::class.java)

        if (appWidgetManager?.isRequestPinAppWidgetSupported == true) {
            Utils.pinWidget(this@WidgetActivity)
        } else {
            // Unlike startLegacyHelp, this fallback leaves WidgetActivity open behind the help
            // screen.
            startActivity(
                Intent(
                    this,
                    WidgetHelpActivity::class.java
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<AdView>(R.id.adView)?.destroy()
    }

    override fun onColorSelected(dialogId: Int, color: Int) {
        // Passes both values through unchanged. This activity keeps no color of its own.
        customizationBottomDialogFragment?.setSelectedColor(color, dialogId)
    }

    override fun onDialogDismissed(dialogId: Int) {

    }

}
