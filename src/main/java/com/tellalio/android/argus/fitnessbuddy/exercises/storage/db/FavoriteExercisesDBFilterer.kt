/*
 * Narrows the inherited exercise filtering to favourites by ANDing an isFavourite = true condition
 * onto whatever clause the base class builds.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.OperatorGroup

 class FavoriteExercisesDBFilterer(selector: ExercisesSelector, premium: Boolean) : ExercisesDBFilterer(selector, premium = premium) {

    override fun createFilteringOperators(filters: List<ExerciseFilter>): OperatorGroup {
        val clause = super.createFilteringOperators(filters)
        val result = OperatorGroup.clause()
        // When there are no other filters, only the favourite condition is added, so no empty
        // nested group goes into the clause.
        if (clause.size() == 0) {
            result.and(operatorsFactory.createFavoriteEqualityOperator(true))
        } else {
            result.and(clause).and(operatorsFactory.createFavoriteEqualityOperator(true))
        }
        return result
    }
}
