/*
 * Builds a help page in code. The title becomes the activity title, and the tips go into one
 * padded TextView inside a ScrollView, so long tips scroll.
 */
package com.tellalio.android.argus.heartrate_setup

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A help page of the measuring screen's "need assistance" sheet: a title and its tips.
 */
abstract class MeasurementHelpActivity(private val titleRes: Int, private val tipsRes: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(titleRes)
        // 16dp in pixels, cut down to an int: at density 2.0 this is 32px on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val tips = TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            setText(tipsRes)
        }
        setContentView(ScrollView(this).apply {
            addView(tips, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }
}
