/*
 * Holds the views of one article row, looked up once when the holder is created so that binding
 * does not search the layout again. The adapter sets the title, author name and bio text and loads
 * images into image and authorAvatarImageView.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.karumi.dexter.R

class ArticlesCarouselArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.image)
    val title: TextView = itemView.findViewById(butterknife.R.id.title)
    val authorAvatarImageView: ImageView = itemView.findViewById(com.tellalio.android.argus.R.id.authorAvatarImageView)
    val authorNameTextView: TextView = itemView.findViewById(com.tellalio.android.argus.R.id.authorNameTextView)
    val authorBioTextView: TextView = itemView.findViewById(com.tellalio.android.argus.R.id.authorBioTextView)
}
