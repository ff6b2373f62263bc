/*
 * Each event becomes one info-level line under a single public tag, so the events can be picked
 * out of the log by that tag alone.
 */
package com.jalleTra.lockscreen.utils

import android.util.Log

/**
 * No analytics service is part of the app: each event is written to the app's log.
 */
object AnalyticsUtils {

    /**
     * Public so that tests can read back the logged events by this tag.
     */
    const val TAG = "LockScreenAnalytics"

    fun logEventToAnalytics(event: String) {
        Log.i(TAG, event)
    }
}
