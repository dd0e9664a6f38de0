/*
 * Holds the views of one RecyclerView row: the constructor looks up the text, icon, check box and
 * two separator views once, tints the icon, and fillData later writes a track title into the row.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R

/**
 * The activity is read only in init for the color lookup and is not stored.
 */
class ViewHolder(activity: Activity, root:View) : RecyclerView.ViewHolder(root) {

    /**
     * If the layout lacks this id, the cast of the null result throws at construction.
     */
    val mTextView: TextView = root.findViewById<View>(R.id.musicText) as TextView
    val mImageView: ImageView = root.findViewById<View>(R.id.trackIcon) as ImageView
    val checkBox: CheckBox = root.findViewById<View>(R.id.trackCheckBox) as CheckBox
    val separator: View = root.findViewById(R.id.separator)
    val separatorBottom: View = root.findViewById(R.id.divider)

    fun setText(text: CharSequence) {
        mTextView.text = text
    }

    init {
        // Tint the track icon with the workout accent color
        mImageView.setColorFilter(ContextCompat.getColor(activity, R.color.workout))
    }

    /**
     * The title goes through setText, so both paths set the same text view.
     */
    fun fillData(trackTitle: String) {
        setText(trackTitle)
    }
}
