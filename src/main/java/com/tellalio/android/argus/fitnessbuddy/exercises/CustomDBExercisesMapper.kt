/*
 * Turns stored custom exercises into flat list rows and can be plugged into an RxJava map step
 * because it implements Function. apply copies and sorts the input, then builds one
 * ExerciseListItem per exercise from an uppercased display title and the exercise's image. No
 * category headers are inserted by apply. createNamedCategory is called separately to build a
 * header row with a random id. The randomizer is the only state, and only that method uses it.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CategoryNameListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import io.reactivex.functions.Function
import java.util.Random

class CustomDBExercisesMapper : Function<List<CustomDBExercise>, List<BaseExerciseListItem>?> {
    private val randomizer = Random()

    /**
     * The result has one row per input exercise, in sorted order, and an empty input gives an
     * empty list.
     */
    override fun apply(exercises: List<CustomDBExercise>): List<BaseExerciseListItem> {
        val items: MutableList<BaseExerciseListItem> = ArrayList()
        // Sorting a copy leaves the caller's list unchanged, and sort() follows CustomDBExercise's
        // natural ordering.
        val exerciseList = ArrayList(exercises)

        exerciseList.sort()
        for (customDBExercise in exerciseList) {
            val title = customDBExercise.name
            val image = customDBExercise.imgUrl
            items.add(createNonNestedItem(customDBExercise, createNonNestedItemTitle(title), image))
        }

        return items
    }

    fun createNamedCategory(name: String): BaseExerciseListItem {
        // The id is drawn at random, so two calls with the same name normally give rows with
        // different ids, and nothing checks that ids stay unique.
        return createCategory(randomizer.nextLong(), name)
    }

    private fun createNonNestedItemTitle(exerciseName: String): String {
        // For example, "leg_press" becomes "LEG, PRESS".
        return replaceUnderscoreWithSemicolon(exerciseName).uppercase()
    }

    private fun createNonNestedItem(exercise: CustomDBExercise, subItemTitle: String, image: String?): ExerciseListItem {
        // The exercise object itself is passed as its ExerciseAccess, so the row refers to that
        // same instance.
        val exerciseAccess: ExerciseAccess = exercise
        // Every row built here is flagged as custom and gets the closed group background drawable.
        return ExerciseListItem(
                exercise.id,
                subItemTitle,
                image,
                exerciseAccess,
                4,
                null,
                R.drawable.exercise_group_item_background_closed,
                isCustom = true)
    }

    private fun createCategory(id: Any, categoryName: String): CategoryNameListItem {
        return CategoryNameListItem(id, categoryName)
    }

    private fun replaceUnderscoreWithSemicolon(string: String): String {
        // Each underscore becomes a comma and a space, so the string grows by one character per
        // underscore.
        return string.replace("_", ", ")
    }
}
