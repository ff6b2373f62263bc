/*
 * Shows a list of image strings read once from the "tile" node of the Firebase Realtime Database,
 * with a banner ad. onCreate loads the ad, then attaches a one-shot listener. Its data callback
 * turns each child into a string and hands the list to initRecycler, while a failed read only
 * shows a toast. onDestroy finds the same AdView by id and releases it.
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

class TileHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tile_help_activity)
        initAd()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            finish()
        }
        val database = Firebase.database
        val myRef = database.getReference("tile")

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val images = ArrayList<String>()

                // One entry per child, in snapshot order. An empty or missing node gives an empty
                // list, and a child whose value is null becomes the text "null".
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

    private fun initAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView)?.loadAd(adRequest)
    }

    fun initRecycler(list: List<String>) {
        // Sets a new adapter on each call. If the layout has no recycler_view, the safe call drops
        // the list without error.
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = ImagesRecyclerAdapter(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        findViewById<AdView>(R.id.adView)?.destroy()
    }
}
