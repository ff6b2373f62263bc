/*
 * Shows widget help images read once from the Firebase Realtime Database, at "widget/new" on
 * Android P and above and at "widget/old" below it. WidgetActivity opens this screen when its
 * version check or pin support rules out pinning. In onCreate the ad is requested first, then one
 * listener reads the chosen node. It turns the children into strings for initRecycler, or shows a
 * toast with the error. onDestroy destroys the AdView found by the same id.
 */
package com.jalleTra.lockscreen.ui

import android.os.Build
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.jalleTra.lockscreen.R
import com.jalleTra.lockscreen.adapters.ImagesRecyclerAdapter
import com.jalleTra.lockscreen.base.BaseActivity

class WidgetHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_help)
        initAd()
        // Example: on API 26 this check fails, so the list comes from "widget/old". That is the
        // same version range WidgetActivity routes here through startLegacyHelp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val database = Firebase.database
            val myRef = database.getReference("widget/new")
            // A single read, and the listener is not kept afterwards, so onDestroy has nothing to
            // remove.
            myRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val images = ArrayList<String>()

                    // Children are added in snapshot order. A missing node gives an empty list,
                    // and a null value becomes the text "null".
                    for (snap in snapshot.children) {
                        images.add(snap.value.toString())
                    }

                    initRecycler(images)
                }

                override fun onCancelled(error: DatabaseError) {
                    // The screen stays empty: say why.
                    displayToast(error.message)
                }
            })
        } else {
            val database = Firebase.database
            val myRef = database.getReference("widget/old")
            myRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val images = ArrayList<String>()

                    for (snap in snapshot.children) {
                        images.add(snap.value.toString())
                    }

                    initRecycler(images)
                }

                override fun onCancelled(error: DatabaseError) {
                    // The screen stays empty: say why.
                    displayToast(error.message)
                }
            })
        }
    }

    private fun initAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView)?.loadAd(adRequest)
    }

    fun initRecycler(list: List<String>) {
        // Each call builds a fresh ImagesRecyclerAdapter over the given list and replaces the old
        // one.
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = ImagesRecyclerAdapter(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        // The safe call skips layouts without an adView.
        findViewById<AdView>(R.id.adView)?.destroy()
    }

}
