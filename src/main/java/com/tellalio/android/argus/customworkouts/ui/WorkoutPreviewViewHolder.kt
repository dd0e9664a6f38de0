package com.tellalio.android.argus.customworkouts.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R

/**
 * A row of a custom workout's preview: the exercise's image and name and a summary of its sets.
 */
class WorkoutPreviewViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val text: TextView = view.findViewById(R.id.customWorkoutPreviewName)
    val sets: TextView = view.findViewById(R.id.customWorkoutPreviewSets)
    val image: ImageView = view.findViewById(R.id.customWorkoutPreviewImage)
}
