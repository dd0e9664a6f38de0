/*
 * Draws a section header row for the diabetes calendar list. It inflates
 * diabetes_plan_category_item and creates a HeaderItemViewHolder that looks up the title view
 * once. On each bind it writes the data item's title into that view after the base binding.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.view.XMLTypefaceTextView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DiabetesCalendarHeaderItem(override val item: DiabetesDataItem) :
    DiabetesCalendarBaseItem(DiabetesCalendarItemType.HEADER, item) {

    override fun getLayoutRes(): Int {
        return R.layout.diabetes_plan_category_item
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): HeaderItemViewHolder {
        return HeaderItemViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        super.bindViewHolder(adapter, holder, position, payloads)

        // The holder must be the HeaderItemViewHolder made by createViewHolder; any other holder
        // type throws ClassCastException here.
        val viewHolder = holder as HeaderItemViewHolder


        viewHolder.title.text = item.title
    }

    class HeaderItemViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ) : ExpandableViewHolder(itemView, adapter) {
        /**
         * Looked up once per holder and reused on every rebind of a recycled view.
         */
        val title: XMLTypefaceTextView = itemView.findViewById(R.id.title)
    }
}
