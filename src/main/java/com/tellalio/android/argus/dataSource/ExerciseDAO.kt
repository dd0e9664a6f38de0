/*
 * Reads and writes the Exercise table through DBFlow. Default answers the plain lookups itself
 * with SQLite select builders. For each filter-based lookup it builds a filterer, passing itself
 * and the premium flag, and returns that filterer's result. It also implements ExercisesSelector,
 * which adds selectWithLimit outside the ExerciseDAO contract. Writes go through the model adapter
 * that FlowManager returns for Exercise.
 */
package com.tellalio.android.argus.dataSource

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise_Table
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExercisesDBFilterer
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExercisesSelector
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.FavoriteExercisesDBFilterer
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.RecentExercisesDBFilterer
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.limit
import com.raizlabs.android.dbflow.kotlinextensions.select
import com.raizlabs.android.dbflow.kotlinextensions.where
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLite

interface ExerciseDAO {

    class Default: ExerciseDAO, ExercisesSelector {

        /**
         * Runs the given condition group with a row cap, so a limit of 10 returns at most ten
         * matching exercises.
         */
        override fun selectWithLimit(operatorGroup: OperatorGroup, limit: Int): MutableList<Exercise> {
             return (select from Exercise::class where(operatorGroup) limit (limit)).queryList()
        }

        /**
         * querySingle yields null when no row has this id, which is why the return type is
         * nullable.
         */
        override fun selectById(id: Long): Exercise? {
            return SQLite.select()
                .from(Exercise::class.java)
                .where(Exercise_Table.id.eq(id))
                .querySingle()
        }

        /**
         * All three conditions are joined with AND. For example, isFavorite=true and premium=false
         * returns non-premium favourites whose isMainExclude is false.
         */
        override fun selectFavorites(isFavorite: Boolean, premium: Boolean): List<Exercise> {
            return SQLite.select()
                .from(Exercise::class.java)
                .where(Exercise_Table.isFavourite.eq(isFavorite))
                .and(Exercise_Table.isMainExclude.eq(false))
                .and(Exercise_Table.isPremium.eq(premium)).queryList()
        }

        override fun selectFavoriteExercisesByFilters(
            filters: List<ExerciseFilter>,
            isFavorite: Boolean,
            premium: Boolean
        ): List<Exercise> {
            // The filterer gets this Default and the premium flag, and its filter call produces
            // the list.
            val favoriteExercisesDBFilterer = FavoriteExercisesDBFilterer(this, premium)
            return favoriteExercisesDBFilterer.filter(filters)
        }

        override fun selectRecentExercisesByFilters(
            filters: List<ExerciseFilter>,
            premium: Boolean
        ): List<Exercise> {
            // Same pattern as the favourites lookup, with a filterer for recent exercises.
            val recentExercisesDBFilterer = RecentExercisesDBFilterer(this, premium)
            return recentExercisesDBFilterer.filter(filters)
        }

        /**
         * The infix where applies the caller's whole OperatorGroup as the WHERE clause.
         */
        override fun select(operatorGroup: OperatorGroup): List<Exercise> {
            return (SQLite.select()
                .from(Exercise::class.java) where operatorGroup).queryList()
        }

        override fun selectAll(): List<Exercise> {
            return (SQLite.select()
                .from(Exercise::class.java)).queryList()
        }

        override fun selectExercisesByFilters(
            filters: List<ExerciseFilter>,
            premium: Boolean
        ): List<Exercise> {
            val exercisesDBFilterer = ExercisesDBFilterer(this, premium = premium)
            return exercisesDBFilterer.filter(filters)
        }

        /**
         * Inserts the list through the Exercise model adapter rather than row by row through the
         * query builders.
         */
        override fun insertAll(exercises: List<Exercise>) {
            val modelAdapter = FlowManager.getModelAdapter(Exercise::class.java)
            modelAdapter.insertAll(exercises)
        }

        /**
         * Deletes every Exercise row, then empties the adapter's model cache so cached Exercise
         * instances are dropped along with the rows.
         */
        override fun clear() {
            Delete.table(Exercise::class.java)
            FlowManager.getModelAdapter(Exercise::class.java).modelCache.clear()
        }

        /**
         * Writes the given model's current field values back to its row through the adapter.
         */
        override fun update(exercise: Exercise) {
            FlowManager.getModelAdapter(Exercise::class.java).update(exercise)
        }

    }

    fun selectById(id: Long): Exercise?

    fun selectFavorites(isFavorite: Boolean = true, premium: Boolean): List<Exercise>

    fun selectFavoriteExercisesByFilters(filters: List<ExerciseFilter>,
                                         isFavorite: Boolean = true,
                                         premium: Boolean): List<Exercise>

    fun selectRecentExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): List<Exercise>

    fun select(operatorGroup: OperatorGroup): List<Exercise>

    fun selectAll(): List<Exercise>

    fun selectExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): List<Exercise>

    fun insertAll(exercises: List<Exercise>)

    fun clear()

    fun update(exercise: Exercise)
}
