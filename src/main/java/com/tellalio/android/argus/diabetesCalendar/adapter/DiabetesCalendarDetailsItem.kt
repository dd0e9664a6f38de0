/*
 * Expanded detail row showing a title, a progress bar, a card and a strip of six dot images.
 * Binding applies the base margin, then the title, dots, progress bar and card, in that order. The
 * dots are handled in reversed order, from sixthDot back to firstDot. maxValue decides how many
 * dots are shown and value decides how many of those show the completion indicator, both capped at
 * six. Every dot is reset on each bind, so a recycled holder carries nothing over from its
 * previous row.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.DetailsItem
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import kotlin.math.min

class DiabetesCalendarDetailsItem(
    private val detailsItem: DetailsItem,
    type: DiabetesCalendarItemType = DiabetesCalendarItemType.DETAILS_ITEM
) :
    DiabetesCalendarBaseItem(type, detailsItem) {

    override fun getLayoutRes(): Int = R.layout.diabetes_details_item

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): DetailsItemViewHolder = DetailsItemViewHolder(view, adapter)


    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        super.bindViewHolder(adapter, holder, position, payloads)
        // createViewHolder below builds a DetailsItemViewHolder, so this cast holds.
        val detailsItemViewHolder = holder as DetailsItemViewHolder
        bindTitle(detailsItemViewHolder)
        bindProgressDots(detailsItemViewHolder)
        bindProgressView(detailsItemViewHolder.progressView)
        bindCardShadowShapeView(detailsItemViewHolder.cardShadowShapeView)
    }

    /**
     * Visibility is set before the images; both steps work on the same six views in the same
     * reversed order.
     */
    private fun bindProgressDots(viewHolder: DetailsItemViewHolder) = with(viewHolder) {
        val dots = createDotViewsList(this).also { dots ->
            initDotsVisibility(dots)
        }
        initDotsValue(dots)
    }

    private fun initDotsValue(dots: List<ImageView>) {
        val orderedDots = orderDotViews(dots)
        // For example, value 2 gives two filled dots and value 9 is capped at 6. Zero or negative
        // values leave every dot gray, because the loop then runs no times.
        val itemsCount = min(detailsItem.value.toDouble(), orderedDots.size.toDouble()).toInt()
        // Every dot first gets the gray circle, so dots beyond value don't keep an indicator from
        // an earlier bind; cancelCurrent is called before each loadInto.
        orderedDots.forEach {
            PicassoImageLoader.cancelCurrent(it)
            PicassoImageLoader.loadInto(R.drawable.gray_circle, R.drawable.gray_circle, it)
        }
        // With maxValue 4 and value 2, sixthDot and fifthDot get the completion indicator while
        // fourthDot and thirdDot stay gray.
        for (i in 0 until itemsCount) {
            PicassoImageLoader.cancelCurrent(orderedDots[i])
            PicassoImageLoader.loadInto(R.drawable.diabetes_calendar_completion_indicator, R.drawable.gray_circle, orderedDots[i])
        }
    }

    private fun initDotsVisibility(dots: List<ImageView>) {
        val orderedDots = orderDotViews(dots)
        // The shown count is min(maxValue, 6): maxValue 4 shows sixthDot through thirdDot and
        // hides secondDot and firstDot.
        val itemsCount = min(detailsItem.maxValue.toDouble(), orderedDots.size.toDouble()).toInt()
        // All dots are hidden first, so a recycled holder doesn't keep more visible dots than this
        // item needs.
        orderedDots.forEach { it.visibility = View.GONE }
        for (i in 0 until itemsCount) {
            orderedDots[i].visibility = View.VISIBLE
        }
    }

    private fun createDotViewsList(viewHolder: DetailsItemViewHolder) = with(viewHolder) {
        listOf(
            firstDot,
            secondDot,
            thirdDot,
            fourthDot,
            fifthDot,
            sixthDot
        )
    }

    /**
     * asReversed gives a reversed view of the list without copying it, so index 0 is sixthDot.
     */
    private fun orderDotViews(dots: List<ImageView>) = dots.asReversed()

    private fun bindTitle(viewHolder: DetailsItemViewHolder) {
        viewHolder.itemTitle.text = detailsItem.title
    }

    /**
     * Looks up the title, the six dot images, the progress bar and the card once per holder.
     */
    class DetailsItemViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ) : ExpandableViewHolder(itemView, adapter) {
        val itemTitle: XMLTypefaceTextView = itemView.findViewById(R.id.itemTitle)
        val firstDot: ImageView = itemView.findViewById(R.id.firstDot)
        val secondDot: ImageView = itemView.findViewById(R.id.secondDot)
        val thirdDot: ImageView = itemView.findViewById(R.id.thirdDot)
        val fourthDot: ImageView = itemView.findViewById(R.id.fourthDot)
        val fifthDot: ImageView = itemView.findViewById(R.id.fifthDot)
        val sixthDot: ImageView = itemView.findViewById(R.id.sixthDot)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var cardShadowShapeView: ViewGroup = itemView.findViewById(R.id.cardShadowShapeView)
    }
}
