/*
 * Reads and writes CustomDBExercise rows with DBFlow query builders. Plain selects take a
 * condition group, an id or a remote id, or list everything newest timestamp first or by name
 * ignoring case, and each overload with amount adds a SQL LIMIT. Filter-based selects are
 * delegated to CustomDBExercisesFilterer, which is handed this DAO itself. The favourite and
 * recent lists build their own AND clause, honouring only SEARCH filters as name substring
 * matches. logExerciseUsage defers a read-modify-write of the usage counters until its Completable
 * is subscribed.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise_Table
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercisesFilterer
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.raizlabs.android.dbflow.annotation.Collate
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.SQLOperator
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Where
import io.reactivex.Completable

interface CustomDBExerciseDAO {


    /**
     * Returns every row matching the group, with no ordering imposed.
     */
    fun select(operatorGroup: OperatorGroup): List<CustomDBExercise>

    /**
     * amount becomes the query's LIMIT, so at most that many rows come back.
     */
    fun select(operatorGroup: OperatorGroup, amount: Int): List<CustomDBExercise>

    /**
     * querySingle yields null when no row has this id.
     */
    fun selectById(id: Long): CustomDBExercise?

    fun createNameContainsOperator(name: String): SQLOperator

    /**
     * Looks up by remote id and returns one model, or null when no row matches.
     */
    fun selectByRemoteId(remoteId: String): CustomDBExercise?

    fun selectAllOrderByTimestamp(): List<CustomDBExercise>

    fun selectAllOrderByTimestamp(amount: Int): List<CustomDBExercise>

    fun selectAllOrderByName(): List<CustomDBExercise>

    fun selectAllOrderByName(amount: Int): List<CustomDBExercise>

    fun selectExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise>

    fun selectExercisesByFilters(filters: List<ExerciseFilter>,
                                 amount: Int): List<CustomDBExercise>

    fun insertAll(exercises: List<CustomDBExercise>): List<CustomDBExercise>

    fun update(exercise: CustomDBExercise)

    fun clear()

    fun delete(exercise: CustomDBExercise)

    fun favouriteExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise>

    fun recentExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise>

    fun logExerciseUsage(exerciseRemoteId: String): Completable

    class Default : CustomDBExerciseDAO {
        override fun selectById(id: Long): CustomDBExercise? {
            return SQLite
                    .select()
                    .from(CustomDBExercise::class)
                    .where(CustomDBExercise_Table.id.eq(id))
                    .querySingle()
        }

        override fun select(operatorGroup: OperatorGroup): List<CustomDBExercise> {
            return createSelectAll(operatorGroup).queryList()
        }

        override fun select(operatorGroup: OperatorGroup, amount: Int): List<CustomDBExercise> {
            return createSelectAll(operatorGroup).limit(amount).queryList()
        }

        /**
         * Shared base so both select overloads apply the same WHERE clause, differing only in the
         * limit.
         */
        private fun createSelectAll(operatorGroup: OperatorGroup): Where<CustomDBExercise> {
            return SQLite.select().from(CustomDBExercise::class).where(operatorGroup)
        }

        /**
         * Wraps the name in % wildcards, so "curl" matches "Barbell Curl"; any % or _ inside name
         * also acts as a wildcard.
         */
        override fun createNameContainsOperator(name: String): SQLOperator =
                Operator.op<String>(CustomDBExercise_Table.name.nameAlias).like("%$name%")

        override fun selectByRemoteId(remoteId: String): CustomDBExercise? {
            val condition = Operator.op<String>(CustomDBExercise_Table.remoteId.nameAlias).eq(remoteId)
            return SQLite.select().from(CustomDBExercise::class).where(condition).querySingle()
        }

        override fun selectAllOrderByTimestamp(): List<CustomDBExercise> {
            return createSelectAllOrderByTimestamp().queryList()
        }

        override fun selectAllOrderByTimestamp(amount: Int): List<CustomDBExercise> {
            return createSelectAllOrderByTimestamp().limit(amount).queryList()
        }

        override fun selectAllOrderByName(): List<CustomDBExercise> {
            return createSelectAllOrderByName().queryList()
        }

        override fun selectAllOrderByName(amount: Int): List<CustomDBExercise> {
            return createSelectAllOrderByName().limit(amount).queryList()
        }

        /**
         * Descending order puts the most recent timestamp first.
         */
        private fun createSelectAllOrderByTimestamp(): Where<CustomDBExercise> {
            return SQLite
                    .select()
                    .from(CustomDBExercise::class)
                    .orderBy(OrderBy.fromProperty(CustomDBExercise_Table.timestamp).descending())
        }

        /**
         * NOCASE compares ASCII letters without case, so "apple" sorts before "Bench"; a plain
         * comparison would put "Bench" first because uppercase codes are lower.
         */
        private fun createSelectAllOrderByName(): Where<CustomDBExercise> {
            return SQLite
                    .select()
                    .from(CustomDBExercise::class)
                    .orderBy(OrderBy.fromProperty(CustomDBExercise_Table.name)
                            .collate(Collate.NOCASE)
                            .ascending())
        }

        /**
         * Passes this DAO to the filterer so the filtering runs against these same queries.
         */
        override fun selectExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise> {
            return CustomDBExercisesFilterer(this)
                    .filter(filters)
        }

        /**
         * Same as the overload above, but the filterer also receives amount.
         */
        override fun selectExercisesByFilters(filters: List<ExerciseFilter>,
                                              amount: Int): List<CustomDBExercise> {
            return CustomDBExercisesFilterer(this, amount)
                    .filter(filters)
        }

        /**
         * Returns the same list it was given, so callers can chain on the inserted models.
         */
        override fun insertAll(exercises: List<CustomDBExercise>): List<CustomDBExercise> {
            FlowManager.getModelAdapter(CustomDBExercise::class.java).insertAll(exercises)
            return exercises
        }

        override fun update(exercise: CustomDBExercise) {
            FlowManager.getModelAdapter(CustomDBExercise::class.java).update(exercise)
        }

        override fun clear() {
            Delete.table(CustomDBExercise::class.java)
            // Cached models would otherwise outlive the deleted rows
            FlowManager.getModelAdapter(CustomDBExercise::class.java).modelCache.clear()
        }

        override fun delete(exercise: CustomDBExercise) {
            FlowManager.getModelAdapter(CustomDBExercise::class.java).delete(exercise)
        }

        /**
         * Every condition is ANDed onto the favourite check, so two SEARCH filters "bench" and
         * "press" require both substrings; filters of any other category are ignored. No limit is
         * applied.
         */
        override fun favouriteExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise> {
            val conditions = OperatorGroup.clause()
            conditions.and(Operator.op<Boolean>(CustomDBExercise_Table.isFavourite.nameAlias).eq(true))
            for (filter in filters) {
                if (filter.category == "SEARCH") {
                    conditions.and(Operator.op<String>(CustomDBExercise_Table.name.nameAlias)
                            .like("%${filter.name}%"))
                }
            }
            return SQLite.select()
                    .from(CustomDBExercise::class)
                    .where(conditions)
                    .orderBy(OrderBy
                            .fromProperty(CustomDBExercise_Table.timestamp).descending())
                    .queryList()
        }

        /**
         * Same filtering as the favourites list, but ordered by last log time and capped at the 10
         * most recently logged rows.
         */
        override fun recentExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise> {
            val conditions = OperatorGroup.clause()
            // Only exercises that have been logged at least once
            conditions.and(Operator.op<Long>(CustomDBExercise_Table.lastLogTimestamp.nameAlias).notEq(0L))
            for (filter in filters) {
                if (filter.category == "SEARCH") {
                    conditions.and(Operator.op<String>(CustomDBExercise_Table.name.nameAlias)
                            .like("%${filter.name}%"))
                }
            }
            return SQLite.select()
                    .from(CustomDBExercise::class)
                    .where(conditions)
                    .orderBy(OrderBy
                            .fromProperty(CustomDBExercise_Table.lastLogTimestamp).descending())
                    .limit(10)
                    .queryList()
        }

        /**
         * Nothing runs until the Completable is subscribed, and every subscription logs again. An
         * unknown remote id completes without any change. For a match, logCount 3 becomes 4 and
         * lastLogTimestamp is set to the current time in milliseconds before the row is updated.
         */
        override fun logExerciseUsage(exerciseRemoteId: String): Completable {
            return Completable.fromAction {
                val foundExercise = selectByRemoteId(exerciseRemoteId)
                if (null != foundExercise) {
                    foundExercise.logCount += 1
                    foundExercise.lastLogTimestamp = System.currentTimeMillis()
                    update(foundExercise)
                }
            }
        }
    }
}
