/*
 * Builds one AND-joined DBFlow clause from the exercise filters and hands it to an
 * ExercisesSelector to run. The default clause starts with the premium flag given at construction
 * and the factory's exclude-from-main condition. After that, each filter adds one condition chosen
 * by its category, so two equipment filters must both match.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.OperatorGroup

open class ExercisesDBFilterer(val exercisesSelector: ExercisesSelector,
                               val operatorsFactory: ExercisesOperatorsFactory= ExercisesOperatorsFactory.Default(),
                               private val premium:Boolean): ExercisesFilterer<Exercise> {



    override fun filter(filters: List<ExerciseFilter>): List<Exercise> {

        val operatorGroup=createFilteringOperators(filters)

        return exercisesSelector.select(operatorGroup)
    }

    /**
     * This method is open so that subclasses can change how the clause is built while filter keeps
     * the same select step.
     */
    protected open fun createFilteringOperators(filters: List<ExerciseFilter>): OperatorGroup{

        val filteringOperators = OperatorGroup.clause()
        filteringOperators.and(operatorsFactory.createPremiumEqualityOperator(premium))
        filteringOperators.and(operatorsFactory.createExcludeFromMainOperator())

        for (filter in filters){

            when (filter.category){

                ExerciseFilterCategories.categoryEquipment
                -> filteringOperators.and(operatorsFactory.createEquipmentInOperator(filter.name))
                ExerciseFilterCategories.categoryBodyPart
                -> filteringOperators.and(operatorsFactory.createBodyPartOperators(filter.name))
                ExerciseFilterCategories.categoryMuscle
                ->{

                    filteringOperators.and(operatorsFactory.createMuscleOperators(filter.name))

                }
                ExerciseFilterCategories.categoryDifficulty
                -> filteringOperators.and(operatorsFactory.createDifficultyEqualityOperator(filter.name))

                ExerciseFilterCategories.categorySearch
                -> filteringOperators.and(operatorsFactory.createNameContainsOperator(filter.name))
                else->{

                    // An unknown or null category aborts the whole filter call instead of being
                    // skipped.
                    throw RuntimeException()
                }

            }

        }

        return filteringOperators
    }




}
