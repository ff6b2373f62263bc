// Stand-in for Google Mobile Ads, which no registry here serves: a banner view that stays empty.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}

    fun destroy() {}
}
