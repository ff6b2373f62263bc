/*
 * Shows short toasts from an activity, cancelling the previous one first so repeated calls replace
 * the visible message instead of queueing behind it.
 */
package com.jalleTra.lockscreen.base

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    private var mToast: Toast? = null

    fun displayToast(msg: Int) {
        mToast?.cancel()
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        mToast?.show()
    }

    fun displayToast(msg: String) {
        mToast?.cancel()
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        mToast?.show()
    }
}
