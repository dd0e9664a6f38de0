/*
 * Implements ExerciseAPI on top of a Context: it opens the workout, gym, plan and exercise logger
 * screens, manages the asset-backed exercise store, and reports finished legacy video workouts to
 * CleverTapEventsLogger. Store setup and workout reporting are wrapped in Completables and
 * composed with SchedulersHelper.computingCompletable(), so those methods return before the work
 * finishes. Clearing runs directly on the calling thread. Each operation creates its own
 * ExercisesDataSourceImpl from the assets rather than sharing one.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context
import android.os.Parcelable
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity
import com.tellalio.android.argus.customworkouts.CustomWorkoutsListActivity
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity
import com.tellalio.android.argus.workouts.WorkoutsActivity
import com.tellalio.android.argus.workouts.gym_workouts.GymWorkoutActivity
import io.reactivex.Completable
import java.util.Locale

class ArgusExercisesAPIImpl(private val context: Context) : ExerciseAPI {
    /**
     * subscribe() is given no error callback, so a failure inside logWorkoutData, such as an
     * exercise_id that does not parse, is never reported back to the caller.
     */
    override fun logLegacyVideoWorkout(exerciseLogs: ArrayList<HashMap<String, Any>>, duration: Int) {
        Completable.fromAction {logWorkoutData(exerciseLogs, duration)}
            .compose(SchedulersHelper.computingCompletable())
            .subscribe()
    }

    /**
     * Builds four lists from the logs and sends them in one completion event. The lists keep
     * duplicates and follow the order of the logs. Each log needs an exercise_name and an
     * exercise_id whose text parses as a Long.
     */
    private fun logWorkoutData(exerciseLogs: ArrayList<HashMap<String, Any>>, duration: Int) {
        val exercises = ArrayList<String>()
        val allEquipmentUsed = ArrayList<String>()
        val allCategories = ArrayList<String>()
        val allMuscleGroups = ArrayList<String>()
        val logger = CleverTapEventsLogger()
        exerciseLogs.forEach { exerciseLog ->
            exercises.add(exerciseLog["exercise_name"].toString())
            val exercise = ExercisesDataSourceImpl(context.assets)
                .selectById(exerciseLog["exercise_id"].toString().toLong())
            exercise?.let {
                // Equipment names are uppercased using the device's default locale.
                Common.loadEquipmentArray(it.selectEquipmentCategories()).forEach { equipmentName ->
                    allEquipmentUsed.add(equipmentName.uppercase(Locale.getDefault()))

                }
                it.primaryCategory?.let { category -> allCategories.add(category) }
                it.primaryMuscle?.let { muscle -> allMuscleGroups.add(muscle) }
            }
        }
        // duration is widened to Long, and the remaining literal arguments are the same for every
        // call.
        logger.logWorkoutCompleteEvent(
            "Workout - Complete",
            "Premium",
            duration.toLong(),
            exercises,
            allEquipmentUsed,
            allCategories,
            allMuscleGroups,
            0.0,
            false
        )
    }

    override fun navigateToWorkout(type: String) {
        // A type that matches none of the three constants opens nothing.
        when(type) {
            WorkoutTypeConstants.CUSTOM -> CustomWorkoutsListActivity.start(context)
            WorkoutTypeConstants.GYM -> GymWorkoutActivity.start(context, 0)
            WorkoutTypeConstants.PLAN -> WorkoutPlanActivity.start(context)
        }
    }

    override fun clearLocalExercisesData() {
        // Clears at once on the caller's thread, unlike startExercisesSetup, which defers loading.
        val exercisesDataSource = ExercisesDataSourceImpl(context.assets)
        exercisesDataSource.clear()
    }

    override fun loadLocalExercisesData() {
        startExercisesSetup(context)
    }

    override fun startWorkoutsActivity() {
        WorkoutsActivity.start(context)
    }

    override fun startExerciseLogger(exercises: ArrayList<Parcelable>) {
        // The one-argument form always passes true for profilePhotoScreen.
        startExerciseLogger(exercises, true)
    }

    override fun startExerciseLogger(exercises: ArrayList<Parcelable>, profilePhotoScreen: Boolean) {
        // Looks up the definition for type "activity" and subtype "workout". Because of the !! on
        // the next line, the call throws if the provider returns null.
        val activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(
            "activity",
            "workout"
        )
        ExercisesActivity.start(context, activityDefinition!!, exercises, null, profilePhotoScreen)
    }

    override fun startExercisesSetup(context: Context) {
        // Reads assets from the context argument, not the constructor's context. Loading errors go
        // to logOnError instead of to the caller.
        val exercisesDataSource = ExercisesDataSourceImpl(context.assets)
        Completable.fromAction { exercisesDataSource.initJsonExercises() }
            .compose(SchedulersHelper.computingCompletable())
            .subscribe({}, logOnError)
    }
}
