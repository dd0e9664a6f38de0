package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.OperatorGroup

interface ExercisesSelector {
    /**
     * Returns every matching exercise, with no cap on the count.
     */
    fun select(operatorGroup: OperatorGroup): List<Exercise>
    /**
     * Selects the exercises matching the given operators, returning at most [limit] of them.
     */
    fun selectWithLimit(operatorGroup: OperatorGroup, limit: Int): List<Exercise>
}
