/*
 * Holds the single image view of the see-more row, found once when the holder is created.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.karumi.dexter.R

class ArticlesCarouselSeeMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.image)
}
