/*
 * Keeps custom workouts in a DBFlow table and stores each workout's exercise list as a Gson JSON
 * string in exerciseAsJson. Each write of a workout calls saveExerciseAsJson first, so the string
 * matches workoutExercises. Each read calls restoreJsonedExercises afterwards to rebuild the list.
 * A non-null created value marks a row as synced: saveWorkouts swaps all such rows for the given
 * list in one transaction, while rows with a null created value stay as local, unsynced work.
 */
package com.tellalio.android.argus.customworkouts.repository

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel_Table
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

class CustomWorkoutsRepositoryImpl : CustomWorkoutsRepository {

    private val gson = Gson()
    /**
     * This writable handle is used only to run the transaction in saveWorkouts; the other queries
     * use DBFlow's static builders.
     */
    private val db: DatabaseWrapper = FlowManager.getWritableDatabase(Storage::class.java)

    /**
     * Looks a workout up by localId; querySingle gives null when no row matches, so the let block
     * and the exercise restore are skipped.
     */
    override fun getWorkoutById(id: Long): WorkoutDetailsDataModel? = SQLite.select()
            .from(WorkoutDetailsDataModel::class.java)
            .where(WorkoutDetailsDataModel_Table.localId.eq(id))
            .querySingle()?.let {
                restoreJsonedExercises(listOf(it))
                it
            }

    override fun getWorkoutByRemoteId(remoteId: String): WorkoutDetailsDataModel? = SQLite.select()
            .from(WorkoutDetailsDataModel::class.java)
            .where(WorkoutDetailsDataModel_Table.remoteId.eq(remoteId))
            .querySingle()?.let {
                restoreJsonedExercises(listOf(it))
                it
            }

    /**
     * Unsynced means created is null, the opposite of what deleteAllSynced removes; rows flagged
     * isDeleted are left out.
     */
    override fun getUnsyncedWorkouts(): List<WorkoutDetailsDataModel> = SQLite.select()
            .from(WorkoutDetailsDataModel::class.java)
            .where(WorkoutDetailsDataModel_Table.created.isNull())
            .and(WorkoutDetailsDataModel_Table.isDeleted.eq(false))
            .queryList().also(::restoreJsonedExercises)

    override fun createWorkout(workout: WorkoutDetailsDataModel): Long {
        saveExerciseAsJson(workout)
        val modelAdapter = FlowManager.getModelAdapter(WorkoutDetailsDataModel::class.java)
        // Returns the Long that the adapter's insert reports for the new row.
        return modelAdapter.insert(workout)
    }

    override fun getWorkouts(): List<WorkoutDetailsDataModel> = SQLite.select()
            .from(WorkoutDetailsDataModel::class.java)
            .where(WorkoutDetailsDataModel_Table.isDeleted.eq(false))
            .queryList()
            .also(::restoreJsonedExercises)

    private fun restoreJsonedExercises(list: List<WorkoutDetailsDataModel>) {
        // The TypeToken keeps the List element type that erasure would drop, so Gson builds
        // WorkoutExercisesDataModel items instead of generic maps.
        val workoutExercisesType = object : TypeToken<List<WorkoutExercisesDataModel>>() {}.type
        list.forEach {
            val json = it.exerciseAsJson
            if (json != null) {
                val safeExercises: List<WorkoutExercisesDataModel> = gson.fromJson(json, workoutExercisesType)
                it.workoutExercises = safeExercises
            }
        }
    }

    override fun saveWorkouts(workouts: List<WorkoutDetailsDataModel>): List<WorkoutDetailsDataModel> {
        // Serialization runs before the transaction, so the inserted rows carry current exercise
        // JSON.
        workouts.forEach(::saveExerciseAsJson)
        // Replace all synced workouts with the given ones in a single transaction
        db.transacted {
            deleteAllSynced()
            val modelAdapter = FlowManager.getModelAdapter(WorkoutDetailsDataModel::class.java)
            modelAdapter.insertAll(workouts)
        }
        return workouts
    }

    private fun saveExerciseAsJson(it: WorkoutDetailsDataModel) {
        val workoutExercises = it.workoutExercises
        // A null list leaves any earlier exerciseAsJson in place rather than clearing it.
        if (workoutExercises != null) {
            it.exerciseAsJson = gson.toJson(workoutExercises)
        }
    }

    private fun deleteAllSynced() {
        try {
            // Deletes every row that has a created value; rows whose created value is null stay.
            Delete.table(WorkoutDetailsDataModel::class.java,
                    Operator.op<Any>(WorkoutDetailsDataModel_Table.created.nameAlias).isNotNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the row through the adapter without setting the isDeleted flag that the list queries
     * filter on, and returns the adapter's result.
     */
    override fun deleteWorkout(workout: WorkoutDetailsDataModel): Boolean {
        val modelAdapter = FlowManager.getModelAdapter(WorkoutDetailsDataModel::class.java)
        return modelAdapter.delete(workout)
    }

    override fun editWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel {
        saveExerciseAsJson(workout)
        val modelAdapter = FlowManager.getModelAdapter(WorkoutDetailsDataModel::class.java)
        // Unlike createWorkout, the adapter's result is dropped, and the passed instance is
        // returned with its refreshed exerciseAsJson.
        modelAdapter.update(workout)
        return workout
    }
}
