/*
 * Shows lesson-book entries as cards, each with a title, either a lock glyph or a circular
 * progress bar with a percentage, a progress strip and a completion icon. Data arrives through
 * loadData. Binding runs a fixed sequence of helpers on each card, and a tap passes the card's
 * current entry to the constructor callback. The helpers write to the same holder views, so later
 * helpers can override earlier ones, notably the card tint and the strip width.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.res.ColorStateList
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import java.text.NumberFormat

class LessonsBookAdapter(private val onclick: (LesssonsBookDataItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every position-based call reads this list; it starts empty, so getItemCount is 0 until
     * loadData runs.
     */
    var items: List<LesssonsBookDataItem> = listOf()

    /**
     * Only swaps the list reference and sends no change notification, so the caller must notify
     * the adapter before new rows appear.
     */
    fun loadData(data: List<LesssonsBookDataItem>) {
        items = data
    }

    /**
     * The week number serves as the view type, so RecyclerView only reuses a holder for an item of
     * the same week; onCreateViewHolder ignores the type and inflates the same layout every time.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].week
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lessons_book_item, parent, false)
        val viewHolder = ItemViewHolder(itemView)
        // The listener is set once per holder and reads adapterPosition when the click happens, so
        // it follows rebinding; clicks while the position is NO_POSITION, such as during a
        // removal, are dropped.
        viewHolder.itemView.setOnClickListener {
            val position = viewHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onclick(items[position])
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val viewHolder = holder as ItemViewHolder
        onBindItemViewHolder(viewHolder, item)
        // Only the last card hides its dot connector: with 5 items, position 4 hides it and
        // positions 0 to 3 show it, and the else branch restores it on recycled holders.
        if (position == items.size-1) {
            viewHolder.dotView.visibility = View.GONE
        } else {
            viewHolder.dotView.visibility = View.VISIBLE
        }
    }

    private fun onBindItemViewHolder(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        viewHolder.title.text = item.title

        // Order matters: bindLockButton tints the card with the not-completed color or white, and
        // bindContainerView later tints it light green when progress is complete, so a locked but
        // complete entry ends up green.
        bindLockButton(viewHolder, item)
        bindProgressTextView(viewHolder, item)
        bindProgressView(viewHolder, item)
        bindContainerView(viewHolder, item)
        bindCompletionIndicator(viewHolder, item)
    }

    private fun bindCompletionIndicator(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        val drawableId = if (item.isProgressComplete) {
            R.drawable.diabetes_calendar_completion_indicator
        } else {
            R.drawable.diabetes_calendar_not_completed_indicator
        }
        viewHolder.completionIndicator.setImageDrawable(ContextCompat.getDrawable(viewHolder.completionIndicator.context, drawableId))
    }

    private fun bindLockButton(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        // A locked entry shows the lock glyph in place of the progress bar and text. The glyph
        // text is only set when locked, because the glyph is hidden otherwise.
        if (item.isLocked) {
            viewHolder.lockButton.text = ArgusIconMap.getInstance()["lock"]
            setLockButtonVisibility(viewHolder, true)
            setBackgroundTintForContainer(viewHolder, R.color.diabetes_calendar_not_completed_color)
        } else {
            setLockButtonVisibility(viewHolder, false)
            setBackgroundTintForContainer(viewHolder, R.color.white)
        }
    }

    private fun setLockButtonVisibility(viewHolder: ItemViewHolder, visibility: Boolean) {
        if (visibility) {
            viewHolder.lockButton.visibility = View.VISIBLE
            viewHolder.progressText.visibility = View.GONE
            viewHolder.progressBar.visibility = View.GONE
        } else {
            viewHolder.lockButton.visibility = View.GONE
            viewHolder.progressText.visibility = View.VISIBLE
            viewHolder.progressBar.visibility = View.VISIBLE
        }
    }

    private fun setBackgroundTintForContainer(viewHolder: ItemViewHolder, color: Int) {
        ViewCompat.setBackgroundTintList(viewHolder.containerView, ColorStateList.valueOf(ContextCompat.getColor(viewHolder.containerView.context, color)))
    }

    private fun bindContainerView(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        // Sets a tint only for complete progress; otherwise the tint chosen in bindLockButton
        // stays.
        if (item.isProgressComplete) {
            setBackgroundTintForContainer(viewHolder, R.color.light_green_color)
        }
    }

    private fun bindProgressView(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        if (item.isProgressComplete) {
            viewHolder.progressView.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.light_green_color))
            viewHolder.progressBar.color = ContextCompat.getColor(viewHolder.progressView.context, R.color.green_color)
            viewHolder.progressBar.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.grey_color))
        } else {
            viewHolder.progressView.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.light_orange_color))
            viewHolder.progressBar.color = ContextCompat.getColor(viewHolder.progressView.context, R.color.orange)
            viewHolder.progressBar.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.grey_color))
        }
        // The ring is filled only when progress is non-null, half a second after binding, through
        // a Handler on the binding thread's looper; the inner post requests layout again once the
        // new value is set.
        item.progress?.let {
            Handler().postDelayed({
                viewHolder.progressBar.setProgress(item.percentageProgress().toFloat())
                viewHolder.progressBar.post {
                    viewHolder.progressBar.requestLayout()
                }
            }, 500)
        }
        (viewHolder.progressView.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = item.progress ?: 0f
        // Changing the layout params in place does not trigger a layout by itself, so one is
        // requested on the view's next message.
        viewHolder.progressView.post { viewHolder.progressView.requestLayout() }
    }

    private fun bindProgressTextView(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        val formatter = NumberFormat.getInstance()
        formatter.minimumFractionDigits = 1

        // Three cases. An in-progress entry shows the percentage, grey while progress rounds to 0
        // (0.004 gives round(0.4) = 0) and orange otherwise (0.01 gives 1). A completed entry
        // shows it in green. Anything else gets empty text, so a recycled holder keeps no old
        // value.
        if (item.progress != null && !item.isCompleted) {
            viewHolder.progressText.text = "${item.percentageProgress()} %"
            if ((Math.round(item.progress!!*100).toString() == "0")) {
                viewHolder.progressText.setTextColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.grey_ihr_color))
            } else {
                viewHolder.progressText.setTextColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.orange))
            }
        } else if (item.isCompleted) {
            viewHolder.progressText.text = "${item.percentageProgress()} %"
            viewHolder.progressText.setTextColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.green_color))
        } else {
            viewHolder.progressText.text = ""
        }
        (viewHolder.progressView.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = item.progress ?: 0f
        viewHolder.progressView.post { viewHolder.progressView.requestLayout() }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: XMLTypefaceTextView = itemView.findViewById(R.id.itemTitle)
        val dotView: LinearLayout = itemView.findViewById(R.id.itemDotView)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var containerView: CardView = itemView.findViewById<CardView>(R.id.containerView)
        var completionIndicator: ImageView = itemView.findViewById<ImageView>(R.id.completionIndicator)
        /**
         * Unlike the other ids, which come from this module's R class, the progress bar id comes
         * from the core module's R class.
         */
        var progressBar: CircularProgressBar = itemView.findViewById(com.tellalio.android.argus.core.R.id.progressBar)
        var progressText: XMLTypefaceTextView = itemView.findViewById(R.id.progressText)
        var lockButton: CenteredCustomFontView = itemView.findViewById(R.id.lockButton)
    }
}
