/*
 * Holds one list row's image view and progress indicator. It loads a URL through Picasso while the
 * indicator shows, and hides the indicator on both success and error. Views are looked up once,
 * when the holder is built.
 */
package com.jalleTra.lockscreen.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.jalleTra.lockscreen.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val imageView: AppCompatImageView? = itemView.findViewById(R.id.imageView)
    val progress_bar: CircularProgressIndicator? = itemView.findViewById(R.id.progress_bar)

    fun bind(imageUrl: String) {
        // Shown before the load starts; both callbacks below hide it, so a failed load does not
        // leave it spinning.
        progress_bar?.show()
        Picasso.get().load(imageUrl).into(imageView, object : Callback {
            override fun onSuccess() {
                progress_bar?.hide()
            }

            override fun onError(e: Exception?) {
                progress_bar?.hide()
            }
        })
    }

    companion object {
        fun create(parent: ViewGroup): ViewHolder {
            // The parent supplies layout params, while false leaves attaching to RecyclerView
            // itself.
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_layout, parent, false)
            return ViewHolder(view)
        }
    }

}
