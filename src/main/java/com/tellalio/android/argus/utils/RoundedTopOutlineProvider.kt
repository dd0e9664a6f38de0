/*
 * Gives a view an outline with only its top corners rounded, by extending the rounded rectangle
 * radius pixels below the bottom.
 */
package com.tellalio.android.argus.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundedTopOutlineProvider(
        private val topCurveRadius: Float
) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        outline?.setRoundRect(0, 0, view!!.width,
                (view.height + topCurveRadius).toInt(), topCurveRadius)
    }
}
