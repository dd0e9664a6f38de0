/*
 * Replaces the stored exercise catalogue with the contents of a parsed ExercisesJson. Lookup
 * entities for muscles, equipment and categories and the exercise rows are built in memory first.
 * Join rows are then made by matching each exercise's name lists against the value field of those
 * lookup entities. Only after all mapping finishes are the tables cleared and refilled inside one
 * write transaction, and the exercises are returned in input order.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.BooleanValueConverter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CategoryDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CategoryExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.EquipmentDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.EquipmentExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.MuscleDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.MuscleExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExerciseJson
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJson
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raizlabs.android.dbflow.config.FlowManager

/**
 * Exercise rows go through the injected data source, while the lookup and join tables use default
 * DAOs created for each instance.
 */
class ExerciseStorageFillerImpl(val exercisesDataSource: ExercisesDataSource) : ExerciseStorageFiller {

    private val equipmentDAO = EquipmentDAO.Default()

    private val muscleDAO = MuscleDAO.Default()

    private val categoryDAO = CategoryDAO.Default()

    private val muscleExerciseDAO = MuscleExerciseDAO.Default()

    private val equipmentExerciseDAO = EquipmentExerciseDAO.Default()

    private val categoryExerciseDAO = CategoryExerciseDAO.Default()

    /**
     * Everything is built before the transaction opens, so an exception while mapping leaves the
     * database untouched; the join lists reference the same entity instances that are inserted
     * ahead of them.
     */
    override fun fill(exercisesJson: ExercisesJson): List<Exercise> {
        val mappedMuscles = mapMuscles(exercisesJson.muscles)
        val mappedEquipment = mapEquipment(exercisesJson.equipment)
        // Keyed by source ExerciseJson so the join mappers can read each exercise's raw muscle,
        // equipment and category lists.
        val exercises = mapExercises(exercisesJson)
        val mappedCategories = mapCategories(exercisesJson)
        val muscleExercises = mapMuscleExercises(exercises, mappedMuscles)
        val equipmentExercises = mapEquipmentExercise(exercises, mappedEquipment)
        val categoryExercises = mapCategoryExercise(exercises, mappedCategories)

        // Lookup tables and exercise rows are written before the join tables that point at them,
        // and every table is cleared first, so the result is a full replacement rather than a
        // merge.
        transacted(FlowManager.getWritableDatabase(Storage::class.java)) {
            categoryDAO.clear()
            categoryDAO.insertAll(mappedCategories)
            muscleDAO.clear()
            muscleDAO.insertAll(mappedMuscles)
            equipmentDAO.clear()
            equipmentDAO.insertAll(mappedEquipment)
            exercisesDataSource.removeAll()
            exercisesDataSource.insertAll(exercises.values.toList())
            muscleExerciseDAO.clear()
            muscleExerciseDAO.insertAll(muscleExercises)
            equipmentExerciseDAO.clear()
            equipmentExerciseDAO.insertAll(equipmentExercises)
            categoryExerciseDAO.clear()
            categoryExerciseDAO.insertAll(categoryExercises)
        }
        // A fresh copy in the map's insertion order, which is the order of the non-null entries in
        // exercisesJson.exercises.
        return ArrayList(exercises.values)
    }

    /**
     * Makes one Equipment_Exercise for each match of an exercise's equipmentCategories against
     * equipment values; an exercise whose names match nothing contributes no rows.
     */
    private fun mapEquipmentExercise(exercises: LinkedHashMap<ExerciseJson, Exercise>,
                                     mappedEquipment: List<Equipment>) =
            exercises.entries.flatMap { entry ->
                val mapEquipment = mapEquipment(mappedEquipment, entry.key.equipmentCategories)
                mapEquipment.map {
                    Equipment_Exercise().also { exerciseEquipment ->
                        exerciseEquipment.equipment = it
                        exerciseEquipment.exercise = entry.value
                    }
                }
            }

    /**
     * Category links come only from otherCategories; primaryCategory is stored on the Exercise row
     * itself and gets no link here.
     */
    private fun mapCategoryExercise(exercises: LinkedHashMap<ExerciseJson, Exercise>, mappedCategories: List<Category>) =
            exercises.entries.flatMap { entry ->
                val mapCategories = mapCategories(mappedCategories, entry.key.otherCategories)
                mapCategories.map {
                    Category_Exercise().also { exerciseCategory ->
                        exerciseCategory.category = it
                        exerciseCategory.exercise = entry.value
                    }
                }
            }

    /**
     * Muscle links come only from otherMuscles; primaryMuscle stays a plain field on the Exercise.
     */
    private fun mapMuscleExercises(exercises: LinkedHashMap<ExerciseJson, Exercise>, mappedMuscles: List<Muscle>) =
            exercises.entries.flatMap { entry ->
                val mapMuscles = mapMuscles(mappedMuscles, entry.key.otherMuscles)
                mapMuscles.map {
                    Muscle_Exercise().also { exerciseMuscle ->
                        exerciseMuscle.muscle = it
                        exerciseMuscle.exercise = entry.value
                    }
                }
            }

    /**
     * Description and params are serialized as JSON string arrays through a List<String> type
     * token, and null list entries are skipped. A key equal to an earlier one replaces that
     * Exercise but keeps the first position.
     */
    private fun mapExercises(exercisesJson: ExercisesJson): LinkedHashMap<ExerciseJson, Exercise> {
        val type = object : TypeToken<List<String>>() {
        }.type
        val gson = Gson()
        val map = LinkedHashMap<ExerciseJson, Exercise>()
        val booleanValueConverter = BooleanValueConverter()
        exercisesJson.exercises.filterNotNull().forEach {
            map[it] = Exercise().also { exercise ->
                exercise.id = it.id
                exercise.name = it.name
                exercise.primaryCategory = it.primaryCategory
                exercise.difficulty = it.difficulty
                exercise.descriptionJson = gson.toJson(it.description, type)
                exercise.paramsJson = gson.toJson(it.params, type)
                exercise.isVideo = booleanValueConverter.convertDBStringToBoolean(it.video)
                exercise.isOldVideo = booleanValueConverter.convertDBStringToBoolean(it.oldVideo)
                exercise.primaryMuscle = it.primaryMuscle
                exercise.isPremium = booleanValueConverter.convertDBStringToBoolean(it.pro)
                exercise.isAsn = booleanValueConverter.convertDBStringToBoolean(it.asn)
                exercise.isWht = booleanValueConverter.convertDBStringToBoolean(it.wht)
                exercise.isMainExclude = booleanValueConverter.convertDBStringToBoolean(it.mainExclude)
                // A null displayName is stored as the literal "missing_name" rather than null.
                exercise.displayName = it.displayName ?: "missing_name"
                exercise.whtTimeCode = it.whtTimeCode
                exercise.asnTimeCode = it.asnTimeCode
            }
        }
        return map
    }

    /**
     * Matches on value, not key: for each name in turn, every category whose value equals it is
     * added. Repeated names give repeated links, unmatched names are dropped, and a null name
     * matches a category with a null value. For example, names ["a", "a"] against one category
     * valued "a" give two entries.
     */
    private fun mapCategories(dbCategories: List<Category>, otherCategories: List<String?>): List<Category> {
        val list = ArrayList<Category>()
        otherCategories.forEach { category ->
            dbCategories.forEach {
                if (category == it.value) {
                    list.add(it)
                }
            }
        }
        return list
    }

    /**
     * Creates one Category per entry of exercisesJson.categories, copying its key and value in
     * iteration order.
     */
    private fun mapCategories(exercisesJson: ExercisesJson): List<Category> {
        val list = ArrayList<Category>()
        exercisesJson.categories.forEach {
            list.add(Category().also { category ->
                category.key = it.key
                category.value = it.value
            })
        }
        return list
    }

    /**
     * Follows the same value-matching rule as the category version, costing names times entities
     * for each exercise.
     */
    private fun mapEquipment(dbEquipment: List<Equipment>, equipmentCategories: List<String?>): List<Equipment> {
        val list = ArrayList<Equipment>()
        equipmentCategories.forEach { equipment ->
            dbEquipment.forEach {
                if (equipment == it.value) {
                    list.add(it)
                }
            }
        }
        return list
    }

    /**
     * Copies each key/value pair into a new Equipment in insertion order; these are the instances
     * later linked and inserted.
     */
    private fun mapEquipment(equipment: LinkedHashMap<String?, String?>): List<Equipment> {
        val list = ArrayList<Equipment>()
        equipment.forEach {
            list.add(Equipment().also { equipment ->
                equipment.key = it.key
                equipment.value = it.value
            })
        }
        return list
    }

    /**
     * Follows the same value-matching rule as mapCategories, matching muscles on value rather than
     * key.
     */
    private fun mapMuscles(dbMuscles: List<Muscle>, otherMuscles: List<String?>): List<Muscle> {
        val list = ArrayList<Muscle>()
        otherMuscles.forEach { muscle ->
            dbMuscles.forEach {
                if (muscle == it.value) {
                    list.add(it)
                }
            }
        }
        return list
    }

    /**
     * Creates one Muscle per map entry in insertion order, keeping key and value as given, nulls
     * included.
     */
    private fun mapMuscles(muscles: LinkedHashMap<String?, String?>): List<Muscle> {
        val list = ArrayList<Muscle>()
        muscles.forEach {
            list.add(Muscle().also { muscle ->
                muscle.key = it.key
                muscle.value = it.value
            })
        }
        return list
    }
}
