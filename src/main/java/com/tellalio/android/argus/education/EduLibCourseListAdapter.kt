/*
 * Shows courses in a RecyclerView, binding each row's title in the course's color, its image and a
 * lock icon that appears only for premium courses. A click on a row is mapped back to the course
 * at the holder's current position and passed to the callback. To replace the content, the owner
 * calls clearItems, then addItems, then notifyItemsChanged, because the first two change the list
 * without notifying the RecyclerView.
 */
package com.tellalio.android.argus.education

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

class EduLibCourseListAdapter(
    private val items: MutableList<EduLibCourse> = mutableListOf(),
    private val onCourseClick: (EduLibCourse) -> Unit,
) : RecyclerView.Adapter<EduLibArticleViewHolder>() {

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EduLibArticleViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        context = parent.context
        return inflater.inflate(R.layout.item_edu_lib_course, parent, false).let { view ->
            EduLibArticleViewHolder(view).also { holder ->
                view.setOnClickListener {
                    // adapterPosition is NO_POSITION while a row is being removed or is not yet
                    // laid out, and indexing items with it would throw.
                    holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onCourseClick(items[it]) }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: EduLibArticleViewHolder, position: Int) {
        val course = items[position]

        bindTitle(holder, course)
        bindImage(holder, course)
        bindPremiumLock(holder, course)
    }

    private fun bindPremiumLock(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        holder.premiumLockImage.visibility = if (item.isPremium) View.VISIBLE else View.GONE
    }

    private fun bindTitle(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        holder.title.text = item.title
        holder.title.setTextColor(item.titleColor)
    }

    private fun bindImage(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        PicassoImageLoader.cancelCurrentLoadInto(item.image, holder.image, R.color.light_gray)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<EduLibCourse>) {
        this.items.addAll(items)
    }

    fun notifyItemsChanged() {
        notifyDataSetChanged()
    }

}
