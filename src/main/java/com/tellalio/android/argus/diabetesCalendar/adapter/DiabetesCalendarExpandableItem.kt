/*
 * Builds a calendar row that can open to show detail rows beneath it. On construction it maps the
 * data item's sub-items into child rows with DiabetesCalendarItemsMapper and adds them before any
 * existing children. Binding first runs the full DiabetesCalendarItem binding, which dispatches to
 * the overrides here. It then switches the shadow drawables, bottom margin, outline, dot view and
 * show-details button according to isExpanded(). Tapping the show-details button asks the
 * FlexibleAdapter to expand this row at its global position, because the view holder never expands
 * on a plain click.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.ExpandableDiabetesDataItem
import com.tellalio.android.argus.utils.RoundedTopOutlineProvider

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DiabetesCalendarExpandableItem
(
    context: Context,
    override val item: ExpandableDiabetesDataItem,
    isGoalSetup: Boolean
) :
    DiabetesCalendarItem(context, item, isGoalSetup, DiabetesCalendarItemType.EXPANDABLE_ITEM) {
    // Declared above the init block so it is already set when init runs; moving it below would
    // leave it null during addSubItems.
    val mapper: DiabetesCalendarItemsMapper = DiabetesCalendarItemsMapper.Default(context)

  init {
        // Index 0 puts the mapped detail rows at the front of this item's sub-item list.
        addSubItems(0, mapper.mapDetails(item.subItems))
    }
    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ItemViewHolder {
        return super.createViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // The base binding already calls the overridden bindCardShadowShapeView, bindDotView and
        // bindSubTitle, so their expanded-state logic applies before the steps below.
        super.bindViewHolder(adapter, holder, position, payloads)

        val viewHolder = holder as ItemViewHolder
        bindCardShadowView(viewHolder)
        // Runs after the base binding, which always hides the button, so this call decides its
        // final visibility.
        bindShowDetails(viewHolder)
        bindDotView(viewHolder.dotView, position, adapter)

        // A new listener is set on each bind and replaces the one left by an earlier bind of a
        // recycled holder.
        viewHolder.showDetailsButton.setOnClickListener {
            expand(adapter)
        }
    }

    override fun bindSubTitle(viewHolder: ItemViewHolder) {
        // The base hides the subtitle for every type except GOAL, so this row forces it visible
        // afterwards.
        super.bindSubTitle(viewHolder)

        viewHolder.subTitle.visibility = View.VISIBLE
    }

    private fun expand(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) {

        val subItems = getSubItems()

        // The global position is looked up at click time, so the correct row is expanded even
        // after earlier rows are inserted or removed.
        val expand = adapter.expand(adapter.getGlobalPositionOf(this), true)

        println(expand)
        println(subItems)
    }

    // When expanded, the card gets a top-only shadow, no bottom margin so the detail rows join
    // directly below it, and an outline rounded only at the top by card_radius. When collapsed, it
    // gets the full shadow, the dimension bottom margin and the background-shaped outline.
    override fun bindCardShadowShapeView(cardShadowShapeView: ViewGroup) {
        cardShadowShapeView.setBackgroundResource(
            if (isExpanded()) R.drawable.card_top_shadow_shape else R.drawable.card_shadow_shape
        )

        val params = cardShadowShapeView.layoutParams as ViewGroup.MarginLayoutParams

        val bottomMargin =
            cardShadowShapeView.resources.getDimension(R.dimen.diabetes_plan_item_card_shape_view_bottom_margin)

        params.bottomMargin = if (isExpanded()) 0 else bottomMargin.toInt()

        cardShadowShapeView.outlineProvider = if (isExpanded()) RoundedTopOutlineProvider(
            cardShadowShapeView.resources.getDimension(R.dimen.card_radius)
        ) else ViewOutlineProvider.BACKGROUND

        super.bindCardShadowShapeView(cardShadowShapeView)
    }

    override fun bindDotView(
        dotView: View,
        position: Int,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ) {
        super.bindDotView(dotView, position, adapter)

        // Hides the dot only while expanded; when collapsed, the visibility set by the base call
        // is left in place.
        if (isExpanded())
            dotView.visibility = View.GONE
    }

    private fun bindCardShadowView(holder: ItemViewHolder) {
        holder.cardShadowView.setBackgroundResource(if (isExpanded()) R.drawable.card_top_shadow else R.drawable.card_shadow)
    }

    private fun bindShowDetails(holder: ItemViewHolder) {
        // The button appears only while collapsed, since an expanded row has nothing more to open.
        holder.showDetailsButton.visibility = if (!isExpanded()) View.VISIBLE else View.GONE
    }
}
