/*
 * Shared base for the calendar's expandable list rows: it holds the type and the data item and
 * binds the parts that every row layout uses. bindViewHolder only sets the bottom margin.
 * Subclasses call it first and then call the protected helpers for their own views. The helpers
 * read the position and the item count from the adapter to find the last row and any row followed
 * by a header. They read completion, progress and icon color from the data item. Equality and hash
 * code rest on the runtime class and the data item alone, so the type value plays no part.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractExpandableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

abstract class DiabetesCalendarBaseItem(open val type : DiabetesCalendarItemType, open val item : BaseDiabetesDataItem) : AbstractExpandableItem<ExpandableViewHolder, DiabetesCalendarBaseItem>() {

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>?) {
        bindBottomMargin(holder, adapter, position)
    }

    private fun bindBottomMargin(holder: ExpandableViewHolder, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, position: Int) {
        // The last row gets its own margin dimension; for example, with five items only position 4
        // uses the last-item margin.
        val bottomMarginId = if (isLast(position, adapter)) R.dimen.diabetes_plan_last_item_bottom_margin else R.dimen.diabetes_plan_item_bottom_margin
        // The cast assumes the row sits in a parent whose layout params carry margins; the
        // dimension in pixels is truncated to an Int.
        holder.itemView.let {
            (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = it.resources.getDimension(bottomMarginId).toInt()
        }
    }

    protected fun bindProgressView(progressView: View) {
        // A completed item clears the bar background to transparent. An incomplete one takes the
        // icon color, and keeps its previous background if that color is null.
        if (item.isProgressComplete) {
            var backgroundColor = ContextCompat.getColor(progressView.context, R.color.transparent)
            progressView.setBackgroundColor(backgroundColor)
            // On API 21 exactly, the transparent color is also set as a wrapped, tinted
            // ColorDrawable background.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                var progressDrawable = DrawableCompat.wrap(ColorDrawable(backgroundColor))
                DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(progressView.context, R.color.transparent))
                progressView.background = progressDrawable
            }
        } else {
            item.iconColor?.let {
                progressView.setBackgroundColor(it)
            }
        }
        // The bar's width is a share of its constraint width: progress 0.4 fills 40 percent, and
        // null gives 0. The layout request is posted so it runs after the current pass. The cast
        // requires a ConstraintLayout parent.
        progressView.layoutParams.let {
            (it as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = item.progress?.toFloat() ?: 0f
            progressView.post { progressView.requestLayout() }
        }
    }

    /**
     * Clips the card to its outline. It paints the card with the
     * diabetes_calendar_not_completed_color resource when progress is complete and white
     * otherwise. Subclasses may set the outline provider before calling this.
     */
    protected open fun bindCardShadowShapeView(cardShadowShapeView: ViewGroup) {
        cardShadowShapeView.clipToOutline = true
        val backgroundColor = if (item.isProgressComplete) {
            ContextCompat.getColor(cardShadowShapeView.context, R.color.diabetes_calendar_not_completed_color)
        } else Color.parseColor("#ffffff")
        // API 21 gets a wrapped, tinted ColorDrawable as its background; other versions tint the
        // existing background through a ColorStateList.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            val cardBackgroundDrawable =
                DrawableCompat.wrap(ColorDrawable(backgroundColor))
            DrawableCompat.setTint(cardBackgroundDrawable, backgroundColor)
            cardShadowShapeView.background = cardBackgroundDrawable
        } else {
            ViewCompat.setBackgroundTintList(cardShadowShapeView, ColorStateList.valueOf(backgroundColor))
        }
    }

    /**
     * The dot shows unless the row is the last one or the next row is a header.
     */
    protected open fun bindDotView(dotView: View, position: Int, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) {
        dotView.visibility = if (!shouldHideDotView(position, adapter)) View.VISIBLE else View.GONE
    }

    private fun shouldHideDotView(position: Int, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): Boolean =
        isLast(position, adapter) || isAboveCategoryHeader(position, adapter)

    /**
     * Only a row that isn't last has a next row. For example, with itemCount 5 and position 2, it
     * checks whether the item at 3 has exactly the class DiabetesCalendarHeaderItem; a subclass
     * would not match.
     */
    private fun isAboveCategoryHeader(position: Int, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): Boolean {
        if (!isLast(position, adapter)) {
            if (position < adapter.itemCount) {
                return adapter.getItem(position + 1)?.javaClass == DiabetesCalendarHeaderItem::class.java
            }
        }
        return false
    }

    private fun isLast(position: Int, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) = position == adapter.itemCount - 1

    /**
     * Two items are equal only when their runtime classes match and their data items are equal;
     * type is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DiabetesCalendarBaseItem
        if (item != other.item) return false

        return true
    }

    /**
     * Consistent with equals, since equal items share an equal data item and so its hash.
     */
    override fun hashCode(): Int {
        return item.hashCode()
    }
}
