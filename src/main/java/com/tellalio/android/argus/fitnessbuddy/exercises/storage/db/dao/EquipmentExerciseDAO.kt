/*
 * Stores the links between exercises and equipment and resolves the equipment used by one
 * exercise. Writes replace or add link rows in bulk through DBFlow, and reads query the link table
 * by exercise id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Exercise_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

internal interface EquipmentExerciseDAO {
    fun insertAll(equipmentExercises: List<Equipment_Exercise>)
    fun selectEquipment(exerciseId: Long): List<Equipment>
    fun clear()

    class Default : EquipmentExerciseDAO {
        override fun clear() {
            Delete.table(Equipment_Exercise::class.java)
        }

        // Selects only the equipment_value column, so each returned link row carries just its
        // equipment. Those are copied out in query order; duplicate links yield duplicate entries,
        // and an exercise with no links yields an empty list.
        override fun selectEquipment(exerciseId: Long): List<Equipment> {
            val relations = SQLite.select(Equipment_Exercise_Table.equipment_value)
                    .from(Equipment_Exercise::class.java)
                    .where(Equipment_Exercise_Table.exercise_id.eq(exerciseId))
                    .queryList()
            val equipment = mutableListOf<Equipment>()
            relations.forEach {
                equipment.add(it.equipment)
            }
            return equipment
        }

        override fun insertAll(equipmentExercises: List<Equipment_Exercise>) {
            FlowManager.getModelAdapter(Equipment_Exercise::class.java).insertAll(equipmentExercises)
        }
    }
}
