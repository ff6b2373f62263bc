/*
 * Shows a list of image URL strings in a RecyclerView. Each row comes from ViewHolder.create and
 * is filled by passing its URL to bind.
 */
package com.jalleTra.lockscreen.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ImagesRecyclerAdapter(private val imagesList: List<String>) :
    RecyclerView.Adapter<ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView passes positions from 0 to getItemCount minus 1, so the index stays in
        // range.
        val currentImageUrl = imagesList[position]
        holder.bind(currentImageUrl)
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }
}
