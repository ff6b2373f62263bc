/*
 * Shows the tile screen with a banner ad. Its button logs an analytics event and opens
 * TileHelpActivity. The banner is loaded in onCreate and destroyed in onDestroy.
 */
package com.jalleTra.lockscreen.ui

import android.content.Intent
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.base.BaseActivity
import com.jalleTra.lockscreen.utils.AnalyticsUtils
import kotlinx.android.synthetic.main.activity_tile.*

class TileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tile)
        initAd()
        // This button only opens the help screen; nothing is added from this activity.
        addTileBtn?.setOnClickListener {
            AnalyticsUtils.logEventToAnalytics("TILE_CLICKED")
            startActivity(Intent(this,TileHelpActivity::class.java))
        }
    }

    private fun initAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }


    // The banner is destroyed after super.onDestroy returns.
    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        adView?.destroy()
    }

}
