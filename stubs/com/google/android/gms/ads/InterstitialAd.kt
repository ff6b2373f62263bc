// Stand-in for Google Mobile Ads, which no registry here serves: an interstitial that never loads,
// so its callers run their action at once.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {}

    fun isLoaded(): Boolean = false

    /**
     * Does nothing here, where the library's show displays the loaded ad.
     */
    fun show() {}
}
