/*
 * Shows carousel items as RecyclerView rows, using an article layout or a see-more layout
 * according to each item's viewType. getItemViewType reads the type from the item.
 * onCreateViewHolder inflates the matching layout and attaches a click listener that finds the
 * item by adapter position. onBindViewHolder casts the holder and the item to the matching pair
 * and fills the views through PicassoImageLoader. The adapter owns the items list, and loadItems
 * replaces all of it; any view type other than the two constants throws IllegalArgumentException.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

class ArticlesCarouselAdapter(
    private val items: MutableList<ArticlesCarouselItem> = mutableListOf(),
    private val onItemClick: (item: ArticlesCarouselItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Click listeners are attached once per holder here rather than on every bind, and they look
     * up the item at click time from adapterPosition, so a recycled holder reports the item it
     * currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item: RecyclerView.ViewHolder
        if (viewType == ARTICLE_ITEM_VIEW_TYPE) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_articles_carousel_article,
                        parent,
                        false
                    )
            item = ArticlesCarouselArticleViewHolder(view)
            // Clips the image's drawing to the view's outline.
            item.image.clipToOutline = true

            item.itemView.setOnClickListener {
                val position = item.adapterPosition
                // NO_POSITION means the holder has no current adapter position, for example while
                // it is being removed, and the click is ignored instead of indexing items with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val item2 = items[position]
                onItemClick(item2)
            }
        } else if (viewType == SEE_MORE_ITEM_VIEW_TYPE) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_articles_carousel_see_more,
                        parent,
                        false
                    )
            item = ArticlesCarouselSeeMoreViewHolder(view)
            item.image.clipToOutline = true

            item.itemView.setOnClickListener {
                val position = item.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val item2 = items[position]
                onItemClick(item2)
            }
        } else {
            throw IllegalArgumentException("View type of $viewType is not handled by this adapter.")
        }
        return item
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return item.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // The type comes from the item again, so these casts hold because each item subclass
        // passes a fixed view type to its base constructor.
        when (val viewType = getItemViewType(position)) {
            ARTICLE_ITEM_VIEW_TYPE -> {
                holder as ArticlesCarouselArticleViewHolder
                item as ArticlesCarouselArticleItem
                // The article image is loaded even when its URL is empty, unlike the author avatar
                // below.
                PicassoImageLoader.cancelCurrentLoadNewImageWithoutFit(item.image, holder.image)

                holder.title.text = item.title
                // An empty author image URL skips the load and clears the avatar view.
                if (item.authorImage.isNotEmpty()) {
                    PicassoImageLoader.cancelCurrentLoadNewImageWithoutFit(
                        item.authorImage,
                        holder.authorAvatarImageView
                    )
                } else {
                    PicassoImageLoader.cancelCurrent(holder.authorAvatarImageView)
                    holder.authorAvatarImageView.setImageDrawable(null)
                }
                holder.authorNameTextView.text = item.authorName
                holder.authorBioTextView.text = item.authorBio
            }
            SEE_MORE_ITEM_VIEW_TYPE -> {
                holder as ArticlesCarouselSeeMoreViewHolder
                item as ArticlesCarouselSeeMoreItem
                // An empty image URL leaves the view as it is.
                if (item.image.isNotEmpty()) {
                    PicassoImageLoader.cancelCurrentLoadNewImageWithoutFit(
                        item.image,
                        holder.image
                    )
                }
            }
            else -> throw IllegalArgumentException("View type of $viewType is not handled by this adapter.")
        }
    }

    override fun getItemCount() = items.size

    /**
     * Copies the given elements into the adapter's own list, then notifyDataSetChanged rebinds
     * every visible row.
     */
    fun loadItems(items: List<ArticlesCarouselItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
