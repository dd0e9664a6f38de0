/*
 * Narrows exercise queries to those with a non-zero logCount and returns at most ten of them. It
 * takes the filtering operators built by its parent and adds the recent condition to them.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator

// Recent exercises are the ones with logCount != 0
class RecentExercisesDBFilterer(selector: ExercisesSelector, isPremium: Boolean)
    : ExercisesDBFilterer(selector, premium = isPremium) {

    override fun createFilteringOperators(filters: List<ExerciseFilter>): OperatorGroup {
        val nonRecentOperators = super.createFilteringOperators(filters)

        return OperatorGroup.clause().apply {
            // With no other filters, the recent condition is paired with the exclude-from-main
            // operator; with filters, that operator is not added and the filters are ANDed with
            // the recent condition.
            if (nonRecentOperators.size() == 0) {
                and(createRecentEqualityOperatior())
                and(operatorsFactory.createExcludeFromMainOperator())
            } else {
                and(nonRecentOperators)
                and(createRecentEqualityOperatior())
            }
        }
    }

    override fun filter(filters: List<ExerciseFilter>): List<Exercise> {
        return exercisesSelector.selectWithLimit(createFilteringOperators(filters), 10)
    }

    private fun createRecentEqualityOperatior(): SQLOperator =
            Operator.op<Long>(Exercise_Table.logCount.nameAlias).notEq(0L)
}
