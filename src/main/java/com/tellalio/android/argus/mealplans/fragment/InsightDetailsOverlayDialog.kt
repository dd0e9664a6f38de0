package com.tellalio.android.argus.mealplans.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.UiUtils

/**
 * Second step of the insights overlay, shown after the first one's next button; its done button
 * closes it. A null context throws here.
 */
class InsightDetailsOverlayDialog(context: Context?, theme: Int) : Dialog(context!!, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.fragment_insight_details_overlay)
        UiUtils.changeDrawableBackground(findViewById<RelativeLayout>(R.id.insightDetailsTooltipView), context, R.color.white)
        UiUtils.changeDrawableBackground(findViewById<RelativeLayout>(R.id.insightDetailsDoneView), context, R.color.blue)
        findViewById<View>(R.id.insightDetailsDoneView).setOnClickListener { dismiss() }
    }
}
