/*
 * Turns exercise filters into a DBFlow clause for custom exercises and runs it through the DAO,
 * with an optional row cap. Only search filters narrow the result, and equipment, body part and
 * muscle filters are ignored. Any other category, including difficulty or null, throws.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.raizlabs.android.dbflow.sql.language.OperatorGroup

class CustomDBExercisesFilterer(val dao: CustomDBExerciseDAO.Default,val amount:Int= INFITINTE_ITEMS): ExercisesFilterer<CustomDBExercise> {

    companion object {
        const val INFITINTE_ITEMS=-1
    }

    override fun filter(filters: List<ExerciseFilter>): List<CustomDBExercise> {

       val group= OperatorGroup.clause()

        for(filter in filters){

            when(filter.category){
                ExerciseFilterCategories.categorySearch->group.and(dao.createNameContainsOperator(filter.name))
                // these categories are accepted but not applied to custom exercises
                ExerciseFilterCategories.categoryEquipment, ExerciseFilterCategories.categoryBodyPart, ExerciseFilterCategories.categoryMuscle ->{

                }
                else-> throw RuntimeException()
            }

        }

        // When amount is left at INFITINTE_ITEMS (-1), the select has no limit; any other value,
        // such as 20, is passed on as the row count.
        return when(amount){

            INFITINTE_ITEMS->dao.select(group)
            else->dao.select(group,amount)

        }
    }
}
