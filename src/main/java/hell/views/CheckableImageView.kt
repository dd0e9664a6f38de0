/*
 * An image view that keeps its own checked flag, flips it on each click, and reports it to
 * drawables as the checked state so selector resources can change its look. setChecked only stores
 * the flag and redraws, while toggle also tells the plain listener and then the group listener.
 */
package hell.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import hell.layouts.CheckablesGroup

class CheckableImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs), Checkable {
    private var checkedState = false
    var onCheckedChangedListener: OnCheckedChangeListener? = null
    var onCheckedChangeCheckableGroupListener: CheckablesGroup.OnCheckedChangeCheckableGroupListener? = null

    init {
        setOnClickListener { toggle() }
    }

    public override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so the checked attribute can be merged in without overflowing
        // the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun toggle() {
        setChecked(!checkedState)
        // Only clicks or toggle() notify these listeners; setChecked() alone never does.
        onCheckedChangedListener?.onCheckedChange(this, isChecked())
        onCheckedChangeCheckableGroupListener?.onCheckedChanged(this, isChecked())
    }

    override fun isChecked() = checkedState

    override fun setChecked(checked: Boolean) {
        // Skipping an unchanged value avoids a needless drawable refresh.
        if (checkedState == checked) {
            return
        }

        checkedState = checked

        // Makes the view rebuild its state through onCreateDrawableState, so drawables see the new
        // flag.
        refreshDrawableState()
    }

    override fun setOnCheckedChangeListener(onCheckedChangedListener: OnCheckedChangeListener?) {
        this.onCheckedChangedListener = onCheckedChangedListener
    }

    override fun setOnCheckedChangeGroupListener(
        onCheckedChangeGroupListener: CheckablesGroup.OnCheckedChangeCheckableGroupListener?
    ) {
        this.onCheckedChangeCheckableGroupListener = onCheckedChangeGroupListener
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
