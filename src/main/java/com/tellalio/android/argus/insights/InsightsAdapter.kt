/*
 * Adapter for the insights RecyclerView. It shows every InsightListItem in one row layout, adds
 * tags to check-in rows, and sends clicks to one of three callbacks chosen by item class.
 * loadItems replaces the whole list and notifies both the RecyclerView and any DataSetObserver
 * registered through this adapter.
 */
package com.tellalio.android.argus.insights

import android.database.DataSetObservable
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.containsIgnoreCase
import com.tellalio.android.argus.utils.CommonTags

class InsightsAdapter(
    private val items: MutableList<InsightListItem>,
    private val onItemClick: (InsightListItem) -> Unit,
    private val onCheckInItemClick: (CheckInInsightListItem) -> Unit,
    private val onGroupedCheckInItemClick: (GroupedCheckInInsightListItem) -> Unit,
) : RecyclerView.Adapter<InsightItemViewHolder>() {
    /**
     * Separate from RecyclerView's own observers; only loadItems fires it, so listeners registered
     * here hear only about whole-list reloads.
     */
    private val dataSetObservable = DataSetObservable()

    /**
     * Counts items by class, not by type field, with a full scan on every read.
     */
    val checkInItemCount: Int
        get() = items.filterIsInstance<CheckInInsightListItem>().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsightItemViewHolder {
        // viewType is ignored; every row uses the same layout.
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.insight_item, parent, false)
        val holder = InsightItemViewHolder(itemView)
        holder.itemView.setOnClickListener {
            // Read at click time so moved rows resolve to the right item; NO_POSITION (row pending
            // removal or layout) drops the click.
            val itemPosition = holder.adapterPosition
            if (itemPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            // CheckInInsightListItem is tested first, and only items matching neither subclass
            // reach onItemClick.
            when (val item = items[itemPosition]) {
                is CheckInInsightListItem -> onCheckInItemClick(item)
                is GroupedCheckInInsightListItem -> onGroupedCheckInItemClick(item)
                else -> onItemClick(item)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: InsightItemViewHolder, position: Int) {
        val item = items[position]

        holder.title.text = item.title
        if ("GB".equals("FB", true) ||
            "GB".equals("FB+", true) ||
            "GB" == "argus"
        ) {
            if (item.subtitle.containsIgnoreCase("measurements")) {
                item.subtitle.replace("measurements", "Workouts")
                    .also { holder.subtitle.text = it }
            } else {
                holder.subtitle.text = item.subtitle
            }
        } else {
            holder.subtitle.text = item.subtitle
        }

        // The cast relies on items of this type being CheckInInsightListItem instances; other rows
        // skip tag display.
        if (item.type == InsightListItemType.CHECK_IN_INSIGHT_ITEM) {
            val checkInItem = item as CheckInInsightListItem
            CommonTags.displayTags(holder, checkInItem.tags, checkInItem.checkIn.type)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int = items.size

    fun loadItems(items: Collection<InsightListItem>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
        dataSetObservable.notifyChanged()
    }

    fun registerDataSetObserver(dataSetObserver: DataSetObserver) = dataSetObservable.registerObserver(dataSetObserver)

    fun unregisterDataSetObserver(dataSetObserver: DataSetObserver) = dataSetObservable.unregisterObserver(dataSetObserver)
}
