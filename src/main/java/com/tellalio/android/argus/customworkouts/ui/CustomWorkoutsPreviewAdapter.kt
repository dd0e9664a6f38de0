/*
 * A RecyclerView adapter that previews the exercises of a workout, showing each one's name, a text
 * summary of its sets and its image. A tap on a row passes that exercise to onclick. Through
 * ExercisesProvider, the adapter also hands out the same list it displays, so other code can read
 * the exercises from it.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.customworkouts.ExerciseSeriesInfoProvider
import com.tellalio.android.argus.customworkouts.ExerciseSeriesInfoProviderImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.ExercisesProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

class CustomWorkoutsPreviewAdapter(private val exercises: List<LoggedExerciseAccess>,
                                   private val onclick: (LoggedExerciseAccess) -> Unit
) : RecyclerView.Adapter<WorkoutPreviewViewHolder>(), ExercisesProvider {

    /**
     * This returns the very list instance the adapter binds from, not a copy.
     */
    override fun provideExercises(): List<LoggedExerciseAccess> = exercises
    /**
     * One summary provider is created per adapter and is reused for every bound row.
     */
    private val setInfoProvider: ExerciseSeriesInfoProvider = ExerciseSeriesInfoProviderImpl()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutPreviewViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_workout_preview, parent, false)
        return WorkoutPreviewViewHolder(view)
    }

    override fun getItemCount(): Int {
        return exercises.size
    }

    override fun onBindViewHolder(holder: WorkoutPreviewViewHolder, position: Int) {
        val exercise = exercises[position]
        holder.text.text = exercise.name
        // The sets summary text is produced by the provider for each bind, rather than being
        // stored on the exercise.
        holder.sets.text = getSeriesInformation(exercise)
        WorkoutImageLoader.loadExerciseImage(holder.image, exercise.imgUrl, holder.image.context)

        holder.view.setOnClickListener { onclick(exercise) }
    }

    private fun getSeriesInformation(exercise: LoggedExerciseAccess): CharSequence {
        return setInfoProvider.provideInfo(exercise)
    }
}
