package com.tellalio.android.argus.customworkouts.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R

/**
 * A row of the custom workouts list: the workout's image and name, and its edit menu.
 */
class WorkoutViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val text: TextView = view.findViewById(R.id.customWorkoutName)
    val image: ImageView = view.findViewById(R.id.customWorkoutImage)
    val menu: View = view.findViewById(R.id.customWorkoutMenu)
}
