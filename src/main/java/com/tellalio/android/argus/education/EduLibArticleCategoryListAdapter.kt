/*
 * Outer RecyclerView adapter: each row shows a category title above a nested list of its courses,
 * and every nested adapter gets the same course click callback. Data changes go through clearItems
 * and addItems, which do not notify, followed by notifyItemsChanged, which redraws the whole list.
 */
package com.tellalio.android.argus.education

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.core.R

class EduLibArticleCategoryListAdapter(
    private val items: MutableList<EduLibArticleCategory> = mutableListOf(),
    private val onCourseClick: (EduLibCourse) -> Unit,
) : RecyclerView.Adapter<EduLibArticleCategoryViewHolder>() {

    /**
     * Set only in onCreateViewHolder; reading it before the first view holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EduLibArticleCategoryViewHolder {
        context = parent.context
        val inflated = LayoutInflater.from(parent.context).inflate(
            R.layout.item_edu_lib_article_category,
            parent,
            false
        )
        return EduLibArticleCategoryViewHolder(inflated)
    }

    override fun onBindViewHolder(holder: EduLibArticleCategoryViewHolder, position: Int) {
        val articleTopic = items[position]
        bindTitle(holder, articleTopic)
        bindArticleTopics(holder, articleTopic)
    }

    private fun bindArticleTopics(
        viewHolder: EduLibArticleCategoryViewHolder,
        articleTopic: EduLibArticleCategory
    ) {

        // A recycled row keeps its nested adapter, so only the first bind creates one and later
        // binds refill it in place; the cast assumes no other adapter type was set on this view.
        val adapter = viewHolder.articleTopicListView.adapter
        val list = articleTopic.courses.toMutableList()
        if (adapter == null) {
            viewHolder.articleTopicListView.adapter = EduLibCourseListAdapter(
                list,
                onCourseClick
            )
        } else {
            val eduLibAdapter = adapter as EduLibCourseListAdapter
            eduLibAdapter.clearItems()
            eduLibAdapter.addItems(articleTopic.courses)
            eduLibAdapter.notifyItemsChanged()
        }
    }

    private fun bindTitle(
        viewHolder: EduLibArticleCategoryViewHolder,
        articleTopic: EduLibArticleCategory
    ) {
        viewHolder.title.text = articleTopic.title
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Clears the same list object that was passed to the constructor, if one was.
     */
    fun clearItems() {
        this.items.clear()
    }

    fun addItems(items: List<EduLibArticleCategory>) {
        this.items.addAll(items)
    }

    fun notifyItemsChanged() {
        notifyDataSetChanged()
    }

}
