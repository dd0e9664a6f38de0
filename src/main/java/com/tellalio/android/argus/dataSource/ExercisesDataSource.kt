/*
 * Declares the exercise data operations in two styles. Plain methods return results directly to
 * the caller. The Single and Completable methods defer their work until subscribed. It also
 * declares initJsonExercises for the one-time load of bundled exercise data, which may throw
 * IOException.
 */
package com.tellalio.android.argus.dataSource

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException

interface ExercisesDataSource {

    fun selectById(id: Long): Exercise?

    fun selectFavorites(isFavorite: Boolean = true, premium: Boolean): List<Exercise>

    /**
     * isFavorite defaults to true, so callers that only want favourites can omit it.
     */
    fun selectFavoriteExercisesByFilters(
        filters: List<ExerciseFilter>,
        isFavorite: Boolean = true, premium: Boolean
    ): List<Exercise>

    fun selectRecentExercisesByFilters(
        filters: List<ExerciseFilter>,
        premium: Boolean
    ): Single<List<Exercise>>

    fun selectAll(): List<Exercise>

    fun selectExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): List<Exercise>

    fun insertAll(exercises: List<Exercise>)

    /**
     * The implementation gives removeAll and clear different effects, so callers must pick the one
     * they mean.
     */
    fun removeAll()

    fun clear()

    fun update(exercise: Exercise)

    /**
     * The returned Completable does nothing until subscribed.
     */
    fun logExerciseUsage(exerciseId: Long): Completable

    fun favoriteExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): Single<List<Exercise>>

    fun exercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): Single<List<Exercise>>

    @Throws(IOException::class)
    fun initJsonExercises()
}
