/*
 * Shows articles in a RecyclerView through a private adapter over an internal list, which
 * loadItems replaces as a whole. Each bind sets the title, its colour and the image, and a tap
 * passes the row's current article to onItemClick.
 */
package com.tellalio.android.argus.education.articles

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.EduLibArticleViewHolder
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

/**
 * Shows a list of articles in the given RecyclerView, one row each (title and image); a tap on a
 * row hands its article to onItemClick.
 */
open class ArticlesListView(
    val recyclerView: RecyclerView,
    private val onItemClick: (EduLibArticle) -> Unit
) {
    private val items = mutableListOf<EduLibArticle>()

    private val adapter = object : RecyclerView.Adapter<EduLibArticleViewHolder>() {
        // Taken from each new holder before it is bound, so a recycled row that was tinted gets
        // the layout's own colours back.
        private lateinit var defaultTitleColors: ColorStateList

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EduLibArticleViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edu_lib_article, parent, false)
            return EduLibArticleViewHolder(view).also { holder ->
                defaultTitleColors = holder.title.textColors
                // The position is read at tap time, so a rebound row reports its current article.
                view.setOnClickListener { onItemClick(items[holder.adapterPosition]) }
            }
        }

        override fun onBindViewHolder(holder: EduLibArticleViewHolder, position: Int) {
            val article = items[position]
            holder.title.text = article.title
            // textColor is a colour resource id resolved against the row's context; null restores
            // the default colours.
            article.textColor?.let { holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, it)) }
                ?: holder.title.setTextColor(defaultTitleColors)
            holder.premiumLockImage.visibility = View.GONE
            PicassoImageLoader.cancelCurrentLoadInto(article.imageUrl, holder.image, R.color.light_gray)
        }

        override fun getItemCount(): Int = items.size
    }

    init {
        recyclerView.adapter = adapter
    }

    /** Replaces the rows with the given articles. */
    open fun loadItems(items: MutableList<EduLibArticle>) {
        // Copies into the adapter's own list, so later changes to the caller's list show only
        // after the next loadItems.
        this.items.clear()
        this.items.addAll(items)
        adapter.notifyDataSetChanged()
    }
}
