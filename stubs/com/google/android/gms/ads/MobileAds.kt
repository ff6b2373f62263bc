// Stand-in for Google Mobile Ads, which no registry here serves: no ad is ever fetched or shown.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /** Nothing to set up: the listener is told at once. */
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}
