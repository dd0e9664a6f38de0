/*
 * Bulk-writes Equipment rows through DBFlow: clear deletes every row of the Equipment table, and
 * insertAll passes the list to the Equipment model adapter in one call.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete

internal interface EquipmentDAO {

    fun insertAll(equipment: List<Equipment>)
    fun clear()

    class Default : EquipmentDAO {
        override fun clear() {
            Delete.table(Equipment::class.java)
        }

        override fun insertAll(equipment: List<Equipment>) {
            FlowManager.getModelAdapter(Equipment::class.java).insertAll(equipment)
        }
    }
}
