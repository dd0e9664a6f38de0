/*
 * Presents one workout. onViewReady reads all workout details through Global.readExerciseData and
 * shows the entry at index workoutId. fetchExercises parses each exercise's stored JSON, pairs it
 * with the exercise looked up by id in the asset-backed data source, keeps the pairs and hands the
 * exercises to the view. onStartWorkout maps the kept pairs with LoggedExerciseMapper, publishes
 * them on WorkoutLoggerObserver's subject and finishes the view, so fetchExercises must run first.
 * detachView clears the context and swaps in the NULL view, so later view calls reach no screen.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details

import android.content.Context
import com.tellalio.android.argus.api.model.WorkoutExerciseJsonModel
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.common.Global
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.workouts.workout_details.WorkoutExercisePair
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModelJson
import com.fasterxml.jackson.databind.ObjectMapper

class WorkoutDetailsPresenter(private var context: Context?,
                              private var view: WorkoutDetailsContract.View,
                              var workoutId: Int) : WorkoutDetailsContract.Presenter {

    /**
     * Set only by fetchExercises; reading it in onStartWorkout before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var exercises: ArrayList<WorkoutExercisePair>

    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private var workoutDetailsData: Array<WorkoutDetailsDataModelJson>? = null

    override fun fetchExercises(exercises: List<WorkoutExercisesDataModelJson>, context: Context) {

        val dataSource: ExercisesDataSource = ExercisesDataSourceImpl(context.assets)
        val workoutExercises = arrayListOf<WorkoutExercisePair>()

        for (workoutExerciseJson in exercises) {

            // Each item's mWorkoutExerciseJson string is parsed into a WorkoutExerciseJsonModel;
            // malformed JSON throws out of the loop and nothing is stored or shown.
            val mappedWorkoutExerciseJson = ObjectMapper().readValue(workoutExerciseJson.mWorkoutExerciseJson, WorkoutExerciseJsonModel::class.java)

            // The !! throws if no exercise matches the id, which aborts the whole fetch.
            val exerciseValue = dataSource.selectById(workoutExerciseJson.exerciseId.toLong())!!

            workoutExercises.add(WorkoutExercisePair(mappedWorkoutExerciseJson, exerciseValue))
        }

        this.exercises = workoutExercises
        view.setExercises(exercises = workoutExercises.map { it.exercise })
    }

    override fun onStartWorkout() {
        val exercises = exercises.map {
            mapper.map(it)
        }

        WorkoutLoggerObserver.mappedExerciseLoggedSubject.onNext(exercises)
        view.finish()
    }

    override fun onViewReady() {
         workoutDetailsData = Global.readExerciseData(this.context)
        // The !! throws if readExerciseData returned null.
        updateView(workoutDetailsData!!)
    }

    private fun updateView(workoutDetailsData: Array<WorkoutDetailsDataModelJson>) {
        if (workoutDetailsData.isNotEmpty()) {
            // workoutId is used as an array position, not matched against any id field, so a value
            // of the array size or more throws.
            val value = workoutDetailsData[workoutId]
            view.apply {
                updateView(value)
            }
        }
    }

    override fun detachView() {
        context = null
        view = WorkoutDetailsContract.View.NULL
    }

}
