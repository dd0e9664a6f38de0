/*
 * Binds a fixed list of custom exercises to RecyclerView rows. Each row shows the exercise name
 * and an image loaded through WorkoutImageLoader, and tapping a row opens CustomExerciseActivity
 * in preview mode for that exercise's remoteId. The adapter never reads the addExerciseToWorkout
 * flag itself; it only hands it on to that preview screen.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader

class CustomExercisesAdapter(
    private val exercises: List<CustomExercise>,
    private val context: Context,
    private val addExerciseToWorkout: Boolean
) : RecyclerView.Adapter<CustomExercisesAdapter.CustomExerciseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomExerciseViewHolder {
        return CustomExerciseViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_custom_exercise, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return exercises.size
    }

    /**
     * The listener is set again on every bind and captures the exercise at this position, so a
     * recycled holder opens the item it now shows and not the one it showed before.
     */
    override fun onBindViewHolder(holder: CustomExerciseViewHolder, position: Int) {
        val exercise = exercises[position]
        holder.name.text = exercise.name
        WorkoutImageLoader.loadExerciseImage(
            holder.image,
            exercise.imgUrl,
            context
        )
        holder.view.setOnClickListener {
            CustomExerciseActivity.startForPreview(
                context,
                exercise.remoteId,
                addExerciseToWorkout
            )
        }
    }

    /**
     * The image and name default to lookups inside the inflated item_custom_exercise layout, so
     * both ids must exist in that layout.
     */
    class CustomExerciseViewHolder(
        val view: View,
        val image: ImageView = view.findViewById(R.id.customExerciseImage),
        val name: TextView = view.findViewById(R.id.customExerciseName)
    ) : RecyclerView.ViewHolder(view)

}
