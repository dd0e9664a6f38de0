/*
 * Shows a non-cancelable hint overlay in two steps. The first tap on the next button relabels it
 * to the got-it text, reveals the learn-more hint and its arrow, and hides the meal plan hints. A
 * second tap, recognised by that label, dismisses the dialog, and the back key also closes it.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * A null context throws at construction because of the !!.
 */
class OverlayDialog(context: Context?, theme: Int) : Dialog(context!!, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.fragment_tranparent)
        val nextBtnView = findViewById<RelativeLayout>(R.id.nextBtnView)
        // Each hint panel gets its drawable background tinted with its own colour through UiUtils.
        UiUtils.changeDrawableBackground(nextBtnView, context, R.color.blue)
        val takeMealPlan = findViewById<RelativeLayout>(R.id.takeMealPlan)
        UiUtils.changeDrawableBackground(takeMealPlan, context, R.color.green_color)
        val mealplanTestHint = findViewById<RelativeLayout>(R.id.mealplanTestHint)
        UiUtils.changeDrawableBackground(mealplanTestHint, context, R.color.white)
        val learnMorehint = findViewById<RelativeLayout>(R.id.learnMorehint)
        UiUtils.changeDrawableBackground(learnMorehint, context, R.color.white)
        nextBtnView.setOnClickListener {

            // Second tap (label already "got it") closes the overlay
            if (findViewById<XMLTypefaceTextView>(R.id.nextbtn).text.toString().equals(context.getString(R.string.gotit), ignoreCase = true)) {

                this@OverlayDialog.dismiss()
            } else {


                // The new label is what marks the second step; the check above compares it
                // ignoring case.
                findViewById<XMLTypefaceTextView>(R.id.nextbtn).setText(R.string.gotit)
                findViewById<LinearLayout>(R.id.learnMore).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.learnMorehint).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.arrow1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mealplanTestHint).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.takeMealPlan).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.arrow).visibility = View.INVISIBLE
            }
        }


    }
    /**
     * With setCancelable(false) the base call does not close the dialog, so dismiss is called
     * directly.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

}
