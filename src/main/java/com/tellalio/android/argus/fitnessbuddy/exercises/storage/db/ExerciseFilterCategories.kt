/*
 * Holds the category keys the filterers switch on. The categories list holds body part, equipment
 * and difficulty, but leaves out search and muscle.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

class ExerciseFilterCategories{
    companion object {
        const val categorySearch="SEARCH"
        const val categoryEquipment="EQUIPMENT"
        const val categoryBodyPart="BODY PART"
        const val categoryMuscle="MUSCLE"
        const val categoryDifficulty="DIFFICULTY"

        val categories= listOf(categoryBodyPart, categoryEquipment, categoryDifficulty)
    }
}
