/*
 * Hosts the two-page settings pager with matching tabs and a banner ad that is loaded on create
 * and destroyed on destroy.
 */
package com.jalleTra.lockscreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayoutMediator
import com.jalleTra.lockscreen.adapters.AppViewPagerAdapter

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val viewPager: ViewPager2 = findViewById(R.id.viewPager)
        viewPager.adapter = AppViewPagerAdapter(this)

        // The mediator links the tabs to the pager, and attach() builds one tab per adapter item.
        // For that reason the adapter must already be set.
        TabLayoutMediator(
            findViewById(R.id.tabs),
            findViewById(R.id.viewPager)
        ) { tab, position ->
            when (position) {
                // Labels follow AppViewPagerAdapter's order: page 0 is general and any other page
                // is personalization.
                0 -> {
                    tab.text = getString(R.string.general)
                }
                else -> {
                    tab.text = getString(R.string.personalization)
                }
            }
        }.attach()
        val adRequest: AdRequest = AdRequest.Builder().build()
        val mAdView: AdView? = findViewById(R.id.adView)
        mAdView?.loadAd(adRequest)

    }

    override fun onDestroy() {
        super.onDestroy()
        val mAdView: AdView? = findViewById(R.id.adView)
        mAdView?.destroy()
    }

}
