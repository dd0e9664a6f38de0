/*
 * A full-screen overlay that cannot be cancelled. It tints its hint panels. Tapping its next
 * button opens InsightDetailsOverlayDialog and dismisses this dialog half a second later.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.UiUtils

/**
 * A null context throws here, before the Dialog is built.
 */
class InsightOverlayDialog(context: Context?, theme: Int) : Dialog(context!!, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back and outside touches do nothing, so the next button is the only way to leave this
        // dialog.
        setCancelable(false)
        setContentView(R.layout.fragment_insight_overlay)
        UiUtils.changeDrawableBackground(findViewById<LinearLayout>(R.id.measurementView), context, R.color.food_details_tag_text_color)
        UiUtils.changeDrawableBackground(findViewById<RelativeLayout>(R.id.nextBtnView), context, R.color.blue)
        UiUtils.changeDrawableBackground(findViewById<RelativeLayout>(R.id.measurementTooltipView), context, R.color.white)
        UiUtils.changeDrawableBackground(findViewById<RelativeLayout>(R.id.mealplanTestHint), context, R.color.white)
        UiUtils.changeDrawableBackground(findViewById<RelativeLayout>(R.id.learnMorehint), context, R.color.white)
        findViewById<View>(R.id.nextBtnView).setOnClickListener {
            InsightDetailsOverlayDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).show()
            // The dialog is dismissed after 500 ms, so for that interval both dialogs are open,
            // with the new one on top.
            Handler().postDelayed({ this.dismiss() }, 500)
        }
    }
}
