/*
 * A ConstraintLayout holding a floating action button with a numeric badge. Assigning counterText
 * sets the badge text and shows the badge only for a parseable integer other than "0".
 * clearCounterText hides it. Click handlers are attached to the inner fab, not to this layout.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tellalio.android.argus.core.R

class FabWithCounter(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {

    companion object {
        private const val CLEAR_COUNTER_TEXT_EMPTY = ""
        private const val CLEAR_COUNTER_TEXT_ZERO = "0"
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.fab_with_counter, this)
    }

    /**
     * The initializer bypasses the setter, so until the first assignment the badge keeps the
     * visibility set in the layout XML.
     */
    var counterText: String = ""
        set(value) {
            val counterVisibility = if (shouldCounterBeVisible(value)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            findViewById<TextView>(R.id.counter).visibility = counterVisibility
            findViewById<TextView>(R.id.counter).text = value
            field = value
        }

    private fun shouldCounterBeVisible(value: String): Boolean {
        // Examples: "3" shows the badge. "", "0" and "9+" hide it, the last because toIntOrNull
        // returns null.
        return !(value == CLEAR_COUNTER_TEXT_EMPTY || value == CLEAR_COUNTER_TEXT_ZERO)
                && value.toIntOrNull() != null
    }

    fun setOnFabClick(onClickListener: View.OnClickListener) {
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(onClickListener)
    }

    fun setOnFabClick(onClickListener: () -> Unit) {
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { onClickListener() }
    }

    fun clearCounterText() {
        counterText = ""
    }
}
