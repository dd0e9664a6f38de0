/*
 * A FrameLayout that inflates an icon-and-label row and behaves as one checkable item. Taps on the
 * layout or on its inner CheckableImageView both end in toggle, which goes through setChecked.
 * setChecked stores the flag, copies it to the image, then notifies the single listener and after
 * it the group listener. The broadcasting flag drops any change requested from inside those
 * callbacks.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.tellalio.android.argus.exercises.R

import hell.layouts.CheckablesGroup
import hell.views.Checkable
import hell.views.CheckableImageView
import hell.views.OnCheckedChangeListener

class CheckableTextWithIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    private var checkedState: Boolean = false
    /**
     * True only while setChecked is calling listeners, so a group that tries to uncheck or recheck
     * this view from its callback is ignored.
     */
    private var broadcasting: Boolean = false
    private var onCheckedChangeCheckableGroupListener: CheckablesGroup.OnCheckedChangeCheckableGroupListener? = null
    private var onCheckedChangedListener: OnCheckedChangeListener? = null
    private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_custom_radio, this, true)

        setOnClickListener {
            toggle()
        }
        // Without this the image view would keep its own click. performClick runs the layout's
        // listener, so tapping the icon toggles too.
        findViewById<CheckableImageView>(R.id.customRadioImageView).setOnClickListener {
            performClick()
        }

        val array = context.obtainStyledAttributes(attrs, R.styleable.CheckableTextWithIcon, defStyleAttr, 0)
        // The !! makes custom_text mandatory: inflating this view without it throws.
        val text = array.getString(R.styleable.CheckableTextWithIcon_custom_text)!!
        findViewById<XMLTypefaceTextView>(R.id.customRadioTextView).text = text
        array.recycle()
    }

    override fun isChecked(): Boolean {
        return checkedState
    }

    override fun setChecked(checked: Boolean) {
        if (checkedState == checked) {
            return
        }

        if (broadcasting) {
            // Ignore changes requested while listeners are being notified.
            return
        }

        // The state and the image change before the callbacks run, so listeners reading isChecked
        // see the new value.
        checkedState = checked
        refreshImageState()

        broadcasting = true
        if (onCheckedChangedListener != null) {
            onCheckedChangedListener!!.onCheckedChange(this, checkedState)
        }
        if (onCheckedChangeCheckableGroupListener != null) {
            onCheckedChangeCheckableGroupListener!!.onCheckedChanged(this, checkedState)
        }
        broadcasting = false
    }

    private fun refreshImageState() {
        findViewById<CheckableImageView>(R.id.customRadioImageView).isChecked = checkedState
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun toggle() {
        isChecked = !isChecked
    }


    override fun setOnCheckedChangeListener(onCheckedChangedListener: OnCheckedChangeListener?) {
        this.onCheckedChangedListener = onCheckedChangedListener
    }

    override fun setOnCheckedChangeGroupListener(onCheckedChangeCheckableGroupListener: CheckablesGroup.OnCheckedChangeCheckableGroupListener?) {
        this.onCheckedChangeCheckableGroupListener = onCheckedChangeCheckableGroupListener
    }
}
