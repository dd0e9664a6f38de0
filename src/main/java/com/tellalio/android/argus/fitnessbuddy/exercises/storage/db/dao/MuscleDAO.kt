/*
 * Handles muscle rows in bulk: clear deletes every row of the muscle table, and insertAll adds a
 * list through that table's model adapter.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete

interface MuscleDAO {

    fun insertAll(muscles: List<Muscle>)
    fun clear()

    class Default: MuscleDAO {
        override fun clear() {
            Delete.table(Muscle::class.java)
        }

        override fun insertAll(muscles: List<Muscle>) {
            val adapter = FlowManager.getModelAdapter(Muscle::class.java)
            adapter.insertAll(muscles)
        }

    }
}
