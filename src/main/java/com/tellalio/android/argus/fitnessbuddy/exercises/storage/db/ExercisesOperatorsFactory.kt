/*
 * Produces DBFlow SQL conditions over the exercise table for filtering queries. Default builds
 * each one either as a direct column comparison or as an id IN subquery over a link table for
 * equipment, category or muscle. The body part and muscle conditions come back as an OR group of a
 * primary-column match and a link-table match, so an exercise qualifies through either one.
 * Callers combine the returned operators themselves, for example with and in
 * FavoriteExercisesDBFilterer.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.kotlinextensions.or
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.Operator.op
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator
import com.raizlabs.android.dbflow.sql.language.Select

interface ExercisesOperatorsFactory {


    class Default : ExercisesOperatorsFactory {

        override fun createExcludeFromMainOperator(): SQLOperator {
            return op<Boolean>(Exercise_Table.isMainExclude.nameAlias).eq(false)
        }

        override fun createPremiumEqualityOperator(premium: Boolean): SQLOperator {
            // The values are compared as ordered, with false below true. With premium false, only
            // rows whose isPremium is false pass. With premium true, every row passes, so this
            // acts as an upper bound rather than an equality.
            return op<Boolean>(Exercise_Table.isPremium.nameAlias).lessThanOrEq(premium)
        }

        override fun createNameContainsOperator(text: String): Operator<Exercise> {
            // The text is wrapped in % wildcards so it matches anywhere in the name; an empty text
            // gives %% and matches every non-null name.
            return op<Exercise>(Exercise_Table.name.nameAlias).like("%" + text + "%")
        }

        override fun createDifficultyEqualityOperator(difficultyName: String): SQLOperator {
            return op<String>(Exercise_Table.difficulty.nameAlias).eq(difficultyName)
        }

        override fun createFavoriteEqualityOperator(favorite: Boolean): SQLOperator {
            return op<Boolean>(Exercise_Table.isFavourite.nameAlias).eq(favorite)
        }

        override fun createEquipmentInOperator(equipmentName: String): SQLOperator {
            // The subquery collects the exercise ids linked to the named equipment; an exercise
            // with several equipment rows matches if any one of them equals the name.
            return Exercise_Table.id.`in`(Select(Equipment_Exercise_Table.exercise_id).from(Equipment_Exercise::class.java)
                    .where(Equipment_Exercise_Table.equipment_value.eq(equipmentName)))
        }

        override fun createBodyPartOperators(bodyPartName: String): OperatorGroup {
            // For example, bodyPartName Chest matches an exercise whose primary category is Chest,
            // or one with any Category_Exercise row of Chest.
            return createBodyPartEqualityOperator(bodyPartName).or(createBodyPartsInOperator(bodyPartName))
        }

        private fun createBodyPartsInOperator(bodyPartName: String): Operator.In<*> {
            return Exercise_Table.id.`in`(Select(Category_Exercise_Table.exercise_id).from(Category_Exercise::class.java)
                    .where(Category_Exercise_Table.category_value.eq(bodyPartName)))
        }

        private fun createBodyPartEqualityOperator(bodyPartName: String): Operator<String> {
            return op<String>(Exercise_Table.primaryCategory.nameAlias).eq(bodyPartName)
        }

        override fun createMuscleOperators(muscleName: String): OperatorGroup {
            // This has the same shape as the body part group, but uses the primary muscle column
            // and the Muscle_Exercise link table.
            return createMuscleEqualityOperator(muscleName).or(createMusclesInOperator(muscleName))
        }

        private fun createMusclesInOperator(muscleName: String): Operator.In<*> {
            return Exercise_Table.id.`in`(Select(Muscle_Exercise_Table.exercise_id).from(Muscle_Exercise::class.java)
                    .where(Muscle_Exercise_Table.muscle_value.eq(muscleName)))
        }

        private fun createMuscleEqualityOperator(muscleName: String): Operator<String> {
            return op<String>(Exercise_Table.primaryMuscle.nameAlias).eq(muscleName)
        }
    }

    fun createExcludeFromMainOperator(): SQLOperator

    fun createPremiumEqualityOperator(premium: Boolean): SQLOperator

    fun createNameContainsOperator(text: String): SQLOperator

    fun createDifficultyEqualityOperator(difficultyName: String): SQLOperator

    fun createFavoriteEqualityOperator(favorite: Boolean): SQLOperator

    fun createEquipmentInOperator(equipmentName: String): SQLOperator

    fun createBodyPartOperators(bodyPartName: String): OperatorGroup

    fun createMuscleOperators(muscleName: String): OperatorGroup
}
