/*
 * Bulk-writes Category rows through DBFlow: clear deletes every row of the Category table in one
 * statement, and insertAll passes the whole list to the Category model adapter in a single call.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete

internal interface CategoryDAO {
    fun insertAll(categories: List<Category>)
    fun clear()

    class Default : CategoryDAO {

        override fun clear() {
            Delete.table(Category::class.java)
        }

        override fun insertAll(categories: List<Category>) {
            FlowManager.getModelAdapter(Category::class.java).insertAll(categories)
        }
    }
}
