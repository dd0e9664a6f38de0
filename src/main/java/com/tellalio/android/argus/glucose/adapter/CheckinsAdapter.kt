/*
 * Shows check-ins as a sticky-header list: each DaySection is one section with a date header and
 * one row per CheckInItem. Holders come from inflated layouts, and all binding is passed to
 * CheckinItemBinder, which also owns the click subjects this adapter exposes. addItems appends
 * only sections whose dateLong is new, and clearItems empties them; both then refresh every
 * section. The constructor's list is the one changed in place, so its owner sees every change.
 */
package com.tellalio.android.argus.glucose.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.ui.CheckInItem
import com.tellalio.android.argus.glucose.rv.DateViewHolder
import com.tellalio.android.argus.insights.MultiLineTagHolder
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText
import com.tellalio.android.argus.view.XMLTypefaceTextView

import io.reactivex.subjects.PublishSubject

import java.util.Collections

import org.zakariya.stickyheaders.SectioningAdapter

class CheckinsAdapter(private val daySections: MutableList<DaySection>) : SectioningAdapter() {
    private val binder = CheckinItemBinder()
    // Dates of the sections already shown, so that a day is never added twice
    private var uniqueDaySections: MutableSet<Long> = daySections.map { it.dateLong }.toMutableSet()

    /**
     * Taken from the binder, so subscribers here get the clicks it wires up while binding rows.
     */
    val onItemClicks: PublishSubject<CheckInItem>
        get() = binder.onItemClicks


    val onItemLongClicks get() = binder.onItemLongClicks

    /**
     * Returns the live list under a read-only type; getDaySections below wraps it instead, but
     * that wrapper also reflects later changes.
     */
    val items: List<DaySection>
        get() = daySections

    /**
     * Every row shares this layout because getSectionItemUserType always returns 0.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_checkin_cell, parent, false)
        return CheckInsHolder(view)
    }

    /**
     * An empty, full-width View with wrap_content height, holding no content of its own.
     */
    override fun onCreateGhostHeaderViewHolder(parent: ViewGroup): GhostHeaderViewHolder {
        val ghostView = View(parent.context)
        ghostView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return GhostHeaderViewHolder(ghostView)
    }

    override fun onBindItemViewHolder(
        viewHolder: ItemViewHolder,
        sectionIndex: Int,
        itemIndex: Int,
        itemUserType: Int
    ) {
        // Both indexes go straight into daySections; they line up because the section and item
        // counts are read from the same list.
        val item = daySections[sectionIndex].items[itemIndex]
        // The cast holds because onCreateItemViewHolder only returns CheckInsHolder.
        binder.bindData(item, viewHolder as CheckInsHolder, viewHolder.itemView.context)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_date, parent, false)
        return DateViewHolder(view)
    }

    fun getDaySections(): List<DaySection> = Collections.unmodifiableList(daySections)

    override fun onBindHeaderViewHolder(
        viewHolder: HeaderViewHolder,
        sectionIndex: Int,
        headerUserType: Int
    ) {
        val date = daySections[sectionIndex].date
        // The header gets the section's raw date string, not the parsed dateLong.
        binder.bind(date, (viewHolder as DateViewHolder))
    }

    /**
     * Every section has a date header and no section has a footer.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int) = true

    override fun doesSectionHaveFooter(sectionIndex: Int) = false

    override fun getSectionItemUserType(sectionIndex: Int, itemIndex: Int): Int {
        return 0
    }

    override fun getNumberOfSections(): Int {
        return daySections.size
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        return daySections[sectionIndex].items.size
    }

    /**
     * Example: seen dates {A} and input [A, B, B] add only the first B, because addDaySection
     * records B's date before the second B is checked. The refresh runs even when nothing was
     * added.
     */
    fun addItems(items: List<DaySection>) {
        for (dayCaegory in items) {
            if (!uniqueDaySections.contains(dayCaegory.dateLong)) addDaySection(dayCaegory)
        }
        notifyAllSectionsDataSetChanged()
    }

    /**
     * Adds to the list and the set together so later duplicate checks stay correct.
     */
    private fun addDaySection(dayCaegory: DaySection) {
        daySections.add(dayCaegory)
        uniqueDaySections.add(dayCaegory.dateLong)
    }

    fun clearItems() {
        clearDaySections()
        notifyAllSectionsDataSetChanged()
    }

    /**
     * Clearing the set too lets the same dates be added again afterwards.
     */
    private fun clearDaySections() {
        daySections.clear()
        uniqueDaySections.clear()
    }

    /**
     * Exposes the tag views through MultiLineTagHolder so shared tag code can fill them.
     */
    inner class CheckInsHolder(itemView: View) : ItemViewHolder(itemView), MultiLineTagHolder {

        @BindView(R.id.item_checkin_icon) lateinit var icon: CenteredCustomFontView
        @BindView(R.id.item_checkin_foods) lateinit var foods: TextView
        @BindView(R.id.item_checkin_text) lateinit var title: TextView
        @BindView(R.id.item_checkin_label) lateinit var checkInLabel: XMLTypefaceTextView
        @BindView(R.id.item_checkin_notes) lateinit var notes: TextView
        @BindView(R.id.item_checkin_date) lateinit var date: TextView
        @BindView(com.cyvoria.glucosebuddyfree.R.id.tagsView) override lateinit var tagsView: RelativeLayout
        @BindView(R.id.tag_element1) lateinit var tagIconText1: CenteredCustomFontViewWithText
        @BindView(R.id.tag_element2) lateinit var tagIconText2: CenteredCustomFontViewWithText
        @BindView(R.id.tag_element_more) override lateinit var tagIconTextMore: CenteredCustomFontViewWithText
        @BindView(R.id.item_checkin_name) lateinit var checkInName: XMLTypefaceTextView

        init {
            // Fills the lateinit fields; reading any of them before this call would throw.
            ButterKnife.bind(this, itemView)
        }

        /**
         * The first and second tag lines map to tag_element1 and tag_element2.
         */
        override val tagIconTextFirstLine: CenteredCustomFontViewWithText
            get() = tagIconText1

        override val tagIconTextSecondLine: CenteredCustomFontViewWithText
            get() = tagIconText2

        /**
         * This cell has no image button, so the holder reports none.
         */
        override val imageButton: ImageButton?
            get() = null
    }
}
