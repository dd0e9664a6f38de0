/*
 * Row that closes an expanded group in the diabetes calendar, with only its bottom card corners
 * rounded by the card radius. Binding runs the base margin first, then the card, progress bar and
 * dot. It also wires the hide button to collapse the group that holds this row.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.ClosingItem
import com.tellalio.android.argus.utils.RoundedBottomOutlineProvider
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DiabetesCalendarClosingItem(closingItem: ClosingItem, type: DiabetesCalendarItemType = DiabetesCalendarItemType.CLOSING_ITEM) :
    DiabetesCalendarBaseItem(type, closingItem) {

    override fun getLayoutRes(): Int = R.layout.diabetes_plan_closing_item

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ClosingItemViewHolder = ClosingItemViewHolder(view, adapter)


    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        super.bindViewHolder(adapter, holder, position, payloads)
        // The holder comes from createViewHolder below, so the cast to ClosingItemViewHolder
        // holds.
        val closingItemViewHolder = holder as ClosingItemViewHolder
        bindCardShadowShapeView(closingItemViewHolder.cardShadowShapeView)
        bindProgressView(closingItemViewHolder.progressView)
        bindDotView(closingItemViewHolder.dotView, position, adapter)
        // The listener is set again on every bind, which replaces the one left by a recycled row.
        closingItemViewHolder.closingButton.setOnClickListener {
            collapseParent(adapter)
        }
    }

    /**
     * Finds this row's global position and asks the adapter for the expandable that holds it. It
     * then collapses that parent at the parent's own global position, passing true as the second
     * argument. The result is printed to standard output.
     */
    private fun collapseParent(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) {
        val parentItem = adapter.getExpandableOf(adapter.getGlobalPositionOf(this))
        val collapse =
            adapter.collapse(adapter.getGlobalPositionOf(parentItem), true)
        println(collapse)
    }

    /**
     * The outline provider is set before the base call, which turns on clipToOutline, so the card
     * is clipped with rounded bottom corners of card_radius.
     */
    override fun bindCardShadowShapeView(cardShadowShapeView: ViewGroup) {
        cardShadowShapeView.outlineProvider = RoundedBottomOutlineProvider(cardShadowShapeView.resources.getDimension(R.dimen.card_radius))
        super.bindCardShadowShapeView(cardShadowShapeView)
    }

    /**
     * Looks up the row's views once per holder, so binds need no further searches.
     */
    class ClosingItemViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ) : ExpandableViewHolder(itemView, adapter) {
        val closingButton: View = itemView.findViewById(R.id.hideDetailsButton)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var cardShadowShapeView: ViewGroup = itemView.findViewById(R.id.cardShadowShapeView)
        val dotView: View = itemView.findViewById(R.id.itemDotView)
    }
}
