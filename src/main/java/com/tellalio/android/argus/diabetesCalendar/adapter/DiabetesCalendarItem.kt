/*
 * Draws a standard diabetes calendar row from a DiabetesDataItem into the diabetes_plan_item
 * layout. It is also the base class for the expandable row, which overrides bindSubTitle,
 * bindCardShadowShapeView and bindDotView. bindViewHolder runs a fixed sequence of steps: title or
 * lesson title, subtitle, tinted icon glyph, card shape, progress, completion indicator, dot and
 * enabled state. At the end it hides the show-details button. A companion map shared by every
 * instance records which contexts have already shown the goal-setup toast.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.util.WeakHashMap

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

/**
 * type defaults to ITEM; the expandable subclass passes EXPANDABLE_ITEM to the base.
 */
open class DiabetesCalendarItem(
    val context: Context, override val item: DiabetesDataItem,
    private var isGoalSetUp: Boolean, override val type: DiabetesCalendarItemType = DiabetesCalendarItemType.ITEM
) : DiabetesCalendarBaseItem( type,            item) {

    private companion object {
        /**
         * Keys are held weakly, so a context that is no longer referenced elsewhere can be
         * collected and its entry removed. A later context then starts without an entry and can
         * show the toast again.
         */
        val goalToastContexts = WeakHashMap<Context, Boolean>()
    }

    override fun getLayoutRes(): Int {
        return R.layout.diabetes_plan_item
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ItemViewHolder {
        return ItemViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        super.bindViewHolder(adapter, holder, position, payloads)

        // Safe only because createViewHolder always returns an ItemViewHolder for this layout.
        val viewHolder = holder as ItemViewHolder

        bindTitle(viewHolder)
        bindSubTitle(viewHolder)
        bindActivityIcon(viewHolder)
        bindCardShadowShapeView(viewHolder.cardShadowShapeView)
        bindProgressView(viewHolder.progressView)
        bindCompletionIndicator(viewHolder)
        bindDotView(viewHolder.dotView, position, adapter)
        bindEnabled(viewHolder)

        // Hidden for plain rows; the expandable subclass sets the button's visibility again after
        // calling this method.
        viewHolder.showDetailsButton.visibility = View.GONE
    }

    private fun bindEnabled(viewHolder: ItemViewHolder) {
        // Disables the whole row view when the data item is not enabled.
        viewHolder.itemView.isEnabled = item.enabled
    }

    private fun bindTitle(viewHolder: ItemViewHolder) {
        val title = viewHolder.title
        val lessonTitle = viewHolder.lessonTitle

        // Lessons use a separate lessonTitle view, and exactly one of the two title views is
        // visible after binding.
        if (item.type == DiabetesDataItemType.LESSON) {
            lessonTitle.visibility = View.VISIBLE
            title.visibility = View.GONE

            lessonTitle.text = item.title
        } else {
            lessonTitle.visibility = View.GONE
            title.visibility = View.VISIBLE

            title.text = item.title
        }
    }

    protected open fun bindSubTitle(viewHolder: ItemViewHolder) {
        val subTitle = viewHolder.subTitle

        // A null subtitle becomes empty text, so a recycled holder does not keep the previous
        // row's subtitle.
        subTitle.text = item.subTitle ?: ""

        if (item.type == DiabetesDataItemType.GOAL) {
            subTitle.visibility = View.VISIBLE
        } else {
            subTitle.visibility = View.GONE
        }
    }

    private fun bindCompletionIndicator(viewHolder: ItemViewHolder) {
        val isProgressComplete = item.isProgressComplete
        var completionIndicatorDrawable = R.drawable.diabetes_calendar_not_completed_indicator
        // A completed item keeps the not-completed drawable until goals are set up, and a toast,
        // shown once per context, asks the user to set them up.
        if (isProgressComplete) {
            if(isGoalSetUp) {
                completionIndicatorDrawable = R.drawable.diabetes_calendar_completion_indicator
            }
            else if (goalToastContexts.put(context, true) == null) {
                Toast.makeText(AppContextProvider.getContext(),AppContextProvider.getContext().getString(R.string.please_setup_goals), Toast.LENGTH_LONG).show()
            }
        }

        val completionIndicator = viewHolder.completionIndicator

        // The drawable is resolved against the indicator view's own context, so theme-dependent
        // resources match the view.
        completionIndicator.setImageDrawable(
            ContextCompat.getDrawable(
                viewHolder.completionIndicator.context,
                completionIndicatorDrawable
            )
        )
    }

    private fun bindActivityIcon(viewHolder: ItemViewHolder) {
        val context = viewHolder.activityIcon.context

        if (context != null) {
            viewHolder.activityIcon.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
        }
        val iconColor = item.iconColor
        // With no iconColor the tint list is null, which clears any tint left over from a recycled
        // holder.
        val colorStateList = if (iconColor != null) {
            ColorStateList.valueOf(iconColor)
        } else null

        ViewCompat.setBackgroundTintList(
            viewHolder.activityIcon,
            colorStateList
        )

        // The glyph is looked up by the item's icon key in the ArgusIconMap singleton and shown as
        // text in the custom-font view.
        val icon =
            ArgusIconMap.getInstance()[item.icon]
        viewHolder.activityIcon.text = icon
    }

    /**
     * All child views are found once when the holder is created and reused on every bind.
     */
    class ItemViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ) : ExpandableViewHolder(itemView, adapter) {
        val activityIcon: CenteredCustomFontView = itemView.findViewById(R.id.itemIcon)
        val lessonTitle: XMLTypefaceTextView = itemView.findViewById(R.id.lessonTitle)
        val title: XMLTypefaceTextView = itemView.findViewById(R.id.itemTitle)
        val subTitle: XMLTypefaceTextView = itemView.findViewById(R.id.itemSubTitle)
        val dotView: LinearLayout = itemView.findViewById(R.id.itemDotView)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var cardShadowShapeView: ViewGroup = itemView.findViewById(R.id.cardShadowShapeView)
        var completionIndicator: ImageView = itemView.findViewById(R.id.completionIndicator)
        var showDetailsButton: View = itemView.findViewById(R.id.showDetailsButton)
        var cardShadowView: View = itemView.findViewById(R.id.cardShadowView)

        /**
         * Returning false from both methods stops the library from expanding or collapsing on a
         * row tap. Expansion happens only through the show-details button in the expandable
         * subclass.
         */
        override fun isViewExpandableOnClick(): Boolean {
            return false
        }

        override fun isViewCollapsibleOnClick(): Boolean {
            return false
        }
    }
}
