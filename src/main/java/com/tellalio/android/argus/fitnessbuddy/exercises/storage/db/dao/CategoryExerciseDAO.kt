/*
 * Bulk-writes Category_Exercise link rows through DBFlow: clear deletes every row of that table
 * and insertAll hands the list to its model adapter. Calling clear before insertAll replaces the
 * table's contents instead of adding to them.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category_Exercise
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete

internal interface CategoryExerciseDAO {

    fun insertAll(categoryExercises: List<Category_Exercise>)
    fun clear()

    class Default : CategoryExerciseDAO {
        override fun clear() {
            Delete.table(Category_Exercise::class.java)
        }

        override fun insertAll(categoryExercises: List<Category_Exercise>) {
            FlowManager.getModelAdapter(Category_Exercise::class.java)
                    .insertAll(categoryExercises)
        }
    }
}
