/*
 * Displays the shortcut layout only, with no listeners or ads, extending AppCompatActivity rather
 * than BaseActivity.
 */
package com.jalleTra.lockscreen.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalleTra.lockscreen.R

class ShortcutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shurtcut)
    }
}
