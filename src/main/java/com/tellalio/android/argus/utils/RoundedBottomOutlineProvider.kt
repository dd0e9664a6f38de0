/*
 * Gives a view an outline with only its bottom corners rounded, by starting the rounded rectangle
 * radius pixels above the top.
 */
package com.tellalio.android.argus.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundedBottomOutlineProvider(
    private val bottomCurveRadius: Float
) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        outline?.setRoundRect(0, (- bottomCurveRadius).toInt(), view!!.width,
            view.height, bottomCurveRadius)
    }
}
