/*
 * Handles the muscle–exercise join table. It can delete every row, insert a list through the
 * table's model adapter, or look up the muscles linked to one exercise.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Exercise_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

interface MuscleExerciseDAO {
    fun insertAll(muscleExercises: List<Muscle_Exercise>)
    fun clear()
    fun selectMuscles(exerciseId: Long): List<Muscle>

    class Default: MuscleExerciseDAO {
        override fun clear() {
            Delete.table(Muscle_Exercise::class.java)
        }

        override fun insertAll(muscleExercises: List<Muscle_Exercise>) {
            val adapter = FlowManager.getModelAdapter(Muscle_Exercise::class.java)
            adapter.insertAll(muscleExercises)
        }

        override fun selectMuscles(exerciseId: Long): List<Muscle> {
            // Only join rows whose exercise_id equals the given id are read, so an exercise with
            // no links gives an empty list.
            val muscleExercises = SQLite.select().from(Muscle_Exercise::class.java)
                    .where(Muscle_Exercise_Table.exercise_id.eq(exerciseId)).queryList()
            // Each join row yields its own muscle, so a muscle linked twice to the exercise
            // appears twice.
            return muscleExercises.map { it.muscle }
        }
    }
}
