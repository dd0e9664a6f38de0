/*
 * A RecyclerView adapter that lists custom workouts, with one row per workout showing its name and
 * image. A tap on the row passes that workout to onclick, and a tap on the row's menu view passes
 * it to onEdit. The item count and the binding both read the same list that was passed in.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

class CustomWorkoutsAdapter(private val workouts: List<WorkoutDetailsDataModel>,
                            private val onclick: (WorkoutDetailsDataModel) -> Unit,
                            private val onEdit: (WorkoutDetailsDataModel) -> Unit
) : RecyclerView.Adapter<WorkoutViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_workout, parent, false)
        return WorkoutViewHolder(view)
    }

    override fun getItemCount(): Int {
        return workouts.size
    }

    /**
     * Both listeners capture the workout bound at this position. Because setOnClickListener
     * replaces the previous listener, a recycled holder never calls back with an earlier workout.
     */
    override fun onBindViewHolder(holder: WorkoutViewHolder, position: Int) {
        val workout = workouts[position]
        holder.text.text = workout.workoutName

        WorkoutImageLoader.loadExerciseImage(holder.image, workout.imageUrl, holder.image.context)

        holder.view.setOnClickListener { onclick(workout) }
        holder.menu.setOnClickListener { onEdit(workout) }
    }
}
