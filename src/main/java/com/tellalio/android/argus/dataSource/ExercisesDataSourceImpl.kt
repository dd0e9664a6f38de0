/*
 * Implements ExercisesDataSource mostly by delegating to a fixed ExerciseDAO.Default. The Rx
 * methods wrap DAO calls in Single.fromCallable or Completable.fromAction, so the query runs on
 * whatever thread subscribes. Bulk loading reads JSON from the assets and hands it to
 * ExerciseStorageFillerImpl, which receives this data source. A preference flag makes that load
 * happen once.
 */
package com.tellalio.android.argus.dataSource

import android.content.res.AssetManager
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.ExerciseStorageFillerImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise_Table
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJsonSource
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException

class ExercisesDataSourceImpl @JvmOverloads constructor(
    private val assets: AssetManager,
    private val exercisesJsonSource: ExercisesJsonSource = ExercisesJsonSource.Default(assets)
) : ExercisesDataSource {

    /**
     * The DAO is always the Default and cannot be injected through the constructor.
     */
    private val dao: ExerciseDAO = ExerciseDAO.Default()

    /**
     * Deletes every Exercise row through the DAO, unlike clear, which keeps the rows.
     */
    override fun removeAll() {
        dao.clear()
    }

    override fun selectById(id: Long): Exercise? {
        return dao.selectById(id)
    }

    override fun selectFavorites(isFavorite: Boolean, premium: Boolean): List<Exercise> {
        return dao.selectFavorites(isFavorite, premium)
    }

    override fun selectExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean):
            List<Exercise> {
        return dao.selectExercisesByFilters(filters, premium)
    }

    override fun selectFavoriteExercisesByFilters(
        filters: List<ExerciseFilter>,
        isFavorite: Boolean, premium: Boolean
    ): List<Exercise> {
        return dao.selectFavoriteExercisesByFilters(filters, isFavorite, premium)
    }

    override fun selectRecentExercisesByFilters(
        filters: List<ExerciseFilter>,
        premium: Boolean
    ): Single<List<Exercise>> {
        return Single.fromCallable { dao.selectRecentExercisesByFilters(filters, premium) }
    }

    override fun selectAll(): List<Exercise> {
        return dao.selectAll()
    }

    override fun insertAll(exercises: List<Exercise>) {
        dao.insertAll(exercises)
    }

    /**
     * Removes the custom exercise and workout detail tables. For every exercise row it resets
     * isFavourite to false and logCount to 0, each in a separate update statement.
     */
    override fun clear() {
        Delete.table(CustomDBExercise::class.java)
        Delete.table(WorkoutDetailsDataModel::class.java)
        SQLite.update(Exercise::class.java).set(Exercise_Table.isFavourite.eq(false)).execute()
        SQLite.update(Exercise::class.java).set(Exercise_Table.logCount.eq(0)).execute()
    }

    override fun update(exercise: Exercise) {
        dao.update(exercise)
    }

    override fun logExerciseUsage(exerciseId: Long): Completable {
        // Read-modify-write runs at subscription. An unknown id completes without error and
        // changes nothing.
        return Completable.fromAction {
            val exercise = dao.selectById(exerciseId)
            if (exercise != null) {
                // For example, a logCount of 4 becomes 5, and the timestamp is set to the current
                // wall-clock millis.
                exercise.logCount = exercise.logCount + 1
                exercise.lastLogTimestamp = System.currentTimeMillis()
                dao.update(exercise)
            }
        }
    }

    override fun favoriteExercisesByFilters(
        filters: List<ExerciseFilter>,
        premium: Boolean
    ): Single<List<Exercise>> {
        // isFavorite is omitted here, so the DAO interface default of true applies.
        return Single.fromCallable {
            dao.selectFavoriteExercisesByFilters(
                filters,
                premium = premium
            )
        }
    }

    override fun exercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean):
            Single<List<Exercise>> {
        return Single.fromCallable { dao.selectExercisesByFilters(filters, premium) }
    }

    @Throws(IOException::class)
    override fun initJsonExercises() {
        // Returns early when the preference says the exercises were already loaded.
        if (SharedPreferencesHelper.hasFilledExercises()) {
            return
        }
        val jsonExercisesSource = exercisesJsonSource.getJson()
        val exerciseStorageFiller = ExerciseStorageFillerImpl(this)

        // The flag is set only after fill returns. If getJson or fill throws, the flag stays unset
        // and a later call tries again.
        exerciseStorageFiller.fill(jsonExercisesSource)
        SharedPreferencesHelper.setHasFilledExercises(true)
    }
}
