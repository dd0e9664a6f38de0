/*
 * Turns exercise database records into display strings: muscle names in upper case with the
 * primary muscle first, equipment names with a capital first letter, and day counts delegated to
 * DateUtils.
 */
package com.tellalio.android.argus.utils

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.utils.datetime.DateUtils
import java.util.ArrayList
import java.util.TimeZone

object Common {
    /**
     * Null or empty values are skipped. For example, other muscles "chest", null, "back" with
     * primary muscle "arms" give ARMS, CHEST, BACK. A null exercise gives only the other muscles.
     */
    fun findMuscleArray(otherMuscles: List<Muscle>, exercise: Exercise?): ArrayList<String> {
        val muscles = ArrayList<String>()

        for (otherMuscle in otherMuscles) {
            if (!otherMuscle.value.isNullOrEmpty())
                muscles.add(otherMuscle.value!!.uppercase())
        }

        if (exercise != null) {
            if (!exercise.primaryMuscle.isNullOrEmpty())
                muscles.add(0, exercise.primaryMuscle!!.uppercase())
        }

        return muscles
    }

    fun loadEquipmentArray(equipments: List<Equipment>): ArrayList<String> {
        val equipmentArray = ArrayList<String>()
        for (equipment in equipments) {
            if (!equipment.value.isNullOrEmpty())
                equipmentArray.add(capitalize(equipment.value!!))
        }
        return equipmentArray
    }

    /**
     * Only the first character changes, so "dumbbell" becomes "Dumbbell". loadEquipmentArray never
     * passes an empty string here.
     */
    private fun capitalize(line: String): String {
        return Character.toUpperCase(line[0]) + line.substring(1)
    }

    fun countTimeStampInDays(timestamp: Long, timeZone: TimeZone?): Long {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(timestamp, timeZone)
    }
}
