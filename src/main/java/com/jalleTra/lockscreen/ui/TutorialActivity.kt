/*
 * Shows tutorial images fetched once from the Firebase Realtime Database, choosing the node by
 * Android version. onCreate starts the banner ad, then attaches a single-value listener to either
 * "tutorial/new" or "tutorial/old". On success each child's value is turned into a string and the
 * list goes to initRecycler; on failure a toast carries the error message. The AdView loaded in
 * initAd is looked up again by id and destroyed in onDestroy.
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

class TutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        initAd()
        // API 28 (P) and above read "tutorial/new", and API 27 or lower reads "tutorial/old". The
        // two branches differ only in this path, so a change to the listener must be made in both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val database = Firebase.database
            val myRef = database.getReference("tutorial/new")

            // The listener fires once and is then removed, so later edits to the node do not
            // refresh the list while the screen is open.
            myRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val images = ArrayList<String>()

                    // One entry per child, in snapshot order. An absent node yields an empty list
                    // and an empty recycler.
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
            val myRef = database.getReference("tutorial/old")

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
        // Replaces any adapter already set. Without a recycler_view in the layout, the safe call
        // does nothing.
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = ImagesRecyclerAdapter(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyAd()
    }

    private fun destroyAd() {
        // If the layout has no adView, nothing is destroyed.
        findViewById<AdView>(R.id.adView)?.destroy()
    }

}
