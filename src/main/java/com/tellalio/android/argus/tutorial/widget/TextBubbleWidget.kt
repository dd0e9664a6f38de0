/*
 * Tutorial speech bubble view that inflates its own layout into itself and then, only when XML
 * attributes are given, uses them to set texts, typeface, arrow placement and which arrows and
 * next button are visible. After construction, callers change texts, click listeners and button or
 * page indicator visibility through the public setters, which act only on the inflated child
 * views.
 */
package com.tellalio.android.argus.tutorial.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import kotlinx.android.synthetic.main.view_tutorial_bubble.view.*

class TextBubbleWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Values of the bottomArrowPosition attribute. The default, CENTER (1), keeps the layout's own
    // arrow constraints; only RIGHT moves the arrow.
    companion object {
        const val ARROW_POSITION_CENTER = 1
        const val ARROW_POSITION_RIGHT = 2
    }

    init {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the layout's children directly to this view, so the synthetic
        // references such as text, nextButton and downArrow resolve only after this call.
        inflater.inflate(R.layout.view_tutorial_bubble, this, true)

        // With no attrs, nothing below runs and every child keeps the text and visibility set by
        // the layout.
        attrs?.let {
            val attributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.TextBubbleWidget,
                defStyleAttr,
                defStyleAttr
            )
            val bubbleText = attributes.getString(R.styleable.TextBubbleWidget_bubbleText)
            val bubbleSubText = attributes.getString(R.styleable.TextBubbleWidget_bubbleSubText)
            val showTopArrow =
                attributes.getBoolean(R.styleable.TextBubbleWidget_showTopArrow, false)
            val showBottomArrow =
                attributes.getBoolean(R.styleable.TextBubbleWidget_showBottomArrow, false)
            val showNext = attributes.getBoolean(R.styleable.TextBubbleWidget_showNext, true)
            val nextButtonText = attributes.getString(R.styleable.TextBubbleWidget_nextButtonText)
            val bottomArrowPosition =
                attributes.getInt(R.styleable.TextBubbleWidget_bottomArrowPosition, 1)
            // The typeface comes from a separate styleable whose TypedArray is recycled at once,
            // while attributes stays open until the visibility steps are done.
            val typeface = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.XMLCustomTypefaceTextView,
                defStyleAttr,
                defStyleAttr
            ).let { typefaceAttributes ->
                val value =
                    typefaceAttributes.getString(R.styleable.XMLCustomTypefaceTextView_typeface)
                typefaceAttributes.recycle()
                value
            }
            attributes.getInt(R.styleable.TextBubbleWidget_textVisibility, 8)

            if (!TextUtils.isEmpty(nextButtonText)) {
                nextButton.setText(nextButtonText)
            }

            // Only value 2 rewires constraints; any other value, including an unknown one, keeps
            // the default placement.
            if (bottomArrowPosition == ARROW_POSITION_RIGHT) {
                moveDownArrowToRight()
            }

            // showNext defaults to true, so the next button shows unless the XML turns it off;
            // both arrows default to hidden.
            nextButton.visibility = if (showNext) View.VISIBLE else View.GONE
            topArrow.visibility = if (showTopArrow) View.VISIBLE else View.GONE
            downArrow.visibility = if (showBottomArrow) View.VISIBLE else View.GONE

            attributes.recycle()

            if (showNext) text.setPadding(
                text.paddingLeft,
                text.paddingTop,
                text.paddingRight,
                text.paddingBottom
            )

            text.text = bubbleText
            text.setTypefaceFromAssets(context, typeface)

            // A non-empty sub text is shown with its top and bottom padding removed; otherwise
            // emptyView is shown and subtext keeps the visibility set by the layout.
            if (!bubbleSubText.isNullOrEmpty()) {
                subtext.setPadding(subtext.paddingLeft, 0, subtext.paddingRight, 0)
                subtext.text = bubbleSubText
                subtext.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    // Only the text changes; the subtext and emptyView choice made in init stays as it is.
    fun setBubbleText(bubbleText: String) {
        this.text.text = bubbleText
    }

    fun setBubbleSubText(bubbleSubText: String) {
        this.subtext.text = bubbleSubText
    }

    // Clones bubbleRoot's constraints, drops the arrow's start anchor and pins its end to the
    // root's end with a margin of UiUtils.px(20f); applyTo writes back only this change.
    private fun moveDownArrowToRight() {
        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.bubbleRoot)
        set.clone(layout)
        set.clear(R.id.downArrow, ConstraintSet.START)
        set.connect(
            R.id.downArrow,
            ConstraintSet.END,
            R.id.bubbleRoot,
            ConstraintSet.END,
            UiUtils.px(20f).toInt()
        )
        set.applyTo(layout)
    }

    // Passing null removes the listener.
    fun setOnNextClickListener(listener: OnClickListener?) {
        nextButton.setOnClickListener(listener)
    }

    fun setOnDoneClickListener(listener: OnClickListener?) {
        doneButton.setOnClickListener(listener)
    }

    fun setPageIndicatorVisibility(visibility: Int) {
        pageIndicator.visibility = visibility
    }

    fun setPageIndicatorText(text: String) {
        pageIndicator.text = text
    }

    fun setDoneButtonVisibility(visibility: Int) {
        doneButton.visibility = visibility
    }

    fun setNextButtonVisibility(visibility: Int) {
        nextButton.visibility = visibility
    }


}
