/*
 * Shows curriculum lessons as cards in a RecyclerView, each with a title, a fixed icon, completion
 * styling and a dotted connector below every card except the last. loadData replaces the list, and
 * every adapter callback reads from it. onBindViewHolder hands each item to onBindItemViewHolder,
 * whose helpers set each view in both the completed and the not-completed case, so a recycled
 * holder keeps no styling from an earlier item. Clicks find the item from the holder's current
 * position and pass it to the onclick callback.
 */
package com.tellalio.android.argus.lesson_book.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class WeeklyLessonAdapter(
    private val onclick: (item: CurriculumLessonModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced whole by loadData and read by every callback, so positions always index into the
     * latest list.
     */
    var items = listOf<CurriculumLessonModel>()

    /**
     * Swaps in the new list without calling any notify method, so a refresh of the list has to be
     * triggered separately.
     */
    fun loadData(data: List<CurriculumLessonModel>) {
        items = data
    }

    /**
     * The lesson's week number serves as the view type, so holders are only recycled among lessons
     * of the same week; onCreateViewHolder ignores it and inflates the same layout for each type.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].week
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.weekely_plan_item, parent, false)
        val holder = ItemViewHolder(itemView)

        // Set once per holder. The item is looked up at click time, so it follows later rebinds.
        // getOrNull drops the click when adapterPosition is NO_POSITION (-1) or past the end of a
        // shortened list.
        holder.itemView.setOnClickListener {
            val item = items.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
            onclick(item)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // The cast holds because onCreateViewHolder only ever returns an ItemViewHolder.
        val itemViewHolder = (holder as ItemViewHolder)
        onBindItemViewHolder(itemViewHolder, item)

        // The last item has no connecting dots below it
        if (position == items.size - 1) {
            itemViewHolder.dotView.visibility = View.GONE
        } else {
            // Reset explicitly, because a recycled holder that last showed the final item would
            // still have its dots hidden.
            itemViewHolder.dotView.visibility = View.VISIBLE
        }
    }

    private fun onBindItemViewHolder(viewHolder: WeeklyLessonAdapter.ItemViewHolder, item: CurriculumLessonModel) {
        viewHolder.title.text = item.title
        bindActivityIcon(viewHolder, item)
        bindProgressView(viewHolder, item)
        bindContainerView(viewHolder, item)
        bindCompletionIndicator(viewHolder, item)
    }

    private fun bindCompletionIndicator(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {
        val completionIndicatorDrawable = if (item.isCompleted) R.drawable.diabetes_calendar_completion_indicator else R.drawable.diabetes_calendar_not_completed_indicator
        viewHolder.completionIndicator.setImageDrawable(ContextCompat.getDrawable(viewHolder.completionIndicator.context, completionIndicatorDrawable))
    }

    private fun bindContainerView(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {
        // The white tint is applied first so a recycled holder is reset. Completed items then
        // overwrite it. For example, a completed lesson ends with the color resource tint and an
        // incomplete one stays white.
        ViewCompat.setBackgroundTintList(viewHolder.containerView, ColorStateList.valueOf(Color.parseColor("#ffffff")))
        if (item.isCompleted) {
            ViewCompat.setBackgroundTintList(viewHolder.containerView, ColorStateList.valueOf(ContextCompat.getColor(viewHolder.containerView.context, R.color.diabetes_calendar_not_completed_color)))
        }
    }

    private fun bindProgressView(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {
        if (item.isCompleted) {
            viewHolder.progressView.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.diabetes_calendar_not_completed_color))
        } else {
            viewHolder.progressView.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.white))
        }
    }

    /**
     * Every lesson gets the same glyph from ArgusIconMap under a fixed key, drawn in white on a
     * fixed background tint, whatever the item holds.
     */
    private fun bindActivityIcon(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {
        viewHolder.activityIcon.context?.let {
            viewHolder.activityIcon.setTextColor(
                ContextCompat.getColor(it, R.color.white)
            )
        }
        val color = Color.parseColor("#3a2ad1")
        ViewCompat.setBackgroundTintList(viewHolder.activityIcon, ColorStateList.valueOf(color))
        viewHolder.activityIcon.text = ArgusIconMap.getInstance().get("smart-food-2")
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The six views are looked up once per holder. If the layout lacks any of these ids,
     * findViewById returns null and assigning it to the non-null properties throws when the holder
     * is built.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activityIcon: CenteredCustomFontView = itemView.findViewById(R.id.itemIcon)
        val title: XMLTypefaceTextView = itemView.findViewById(R.id.itemTitle)
        val dotView: LinearLayout = itemView.findViewById(R.id.itemDotView)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var containerView: CardView = itemView.findViewById(R.id.containerView)
        var completionIndicator: ImageView = itemView.findViewById(R.id.completionIndicator)
    }
}
