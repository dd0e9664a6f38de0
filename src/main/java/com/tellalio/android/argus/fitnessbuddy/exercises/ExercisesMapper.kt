/*
 * Turns a list of Exercise records into the flat item list for an exercise list, as an RxJava
 * Function so it can sit in a map step. apply copies and sorts the exercises, then walks them
 * once: it adds a category header when a new category name appears (if category items are
 * enabled), a group item when a new group name appears, and the exercise as a sub-item inside its
 * group. A second pass then changes groups in the list in place, and the constructor flag picks
 * which pass runs. That pass turns either only single-item groups, or every group, into standalone
 * items at the group's index. Group and sub-item names come from the text before and inside the
 * parentheses of the exercise name, and both passes share one map of groups keyed by group name.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CategoryNameListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

import io.reactivex.functions.Function

import java.util.Locale
import java.util.Random

/**
 * Subclasses can override groupExercise and createCategoryName. The two constructor flags are
 * fixed per instance: one picks the flattening pass, the other decides whether category items are
 * added at all.
 */
open class ExercisesMapper(
    val replaceSingleItemGroupsWithItems: Boolean = true,
    val addCategoryItem: Boolean = true
) :
    Function<
        List<Exercise>,
        List<BaseExerciseListItem>> {

    /**
     * Shared by createCategory and createGroup to offset new item ids from the id of the exercise
     * that created them.
     */
    private val randomizer = Random()
    private val SUB_ITEM_NAME_GETTING_REGEX = "(?<=\\()(.*)(?=\\))"           // Get string from "Curl (Triceps_Curl)" -> "Triceps_Curl"
    /**
     * Replacing this match with an empty string and trimming gives the group name; a name without
     * "(" is kept whole.
     */
    private val GROUP_NAME_GETTING_REGEX = "\\(.*\$"                         // Get string from "Curl (Triceps_Curl)" -> "Curl "

    /**
     * The groups map is filled while the list is built and then read by whichever replace pass
     * runs, so building must come first.
     */
    override fun apply(exercises: List<Exercise>): List<BaseExerciseListItem> {
        val groups = HashMap<String, ExerciseGroupListItem>()
        val exerciseListItems = createExerciseListItems(exercises, groups)

        if (replaceSingleItemGroupsWithItems) {
            replaceSingleItemGroupsWithItems(groups, exerciseListItems)
        } else {
            replaceAllGroupsWithItems(groups, exerciseListItems)
        }

        return exerciseListItems
    }

    /**
     * Every group is removed and its sub-items take its place as non-nested items. The index is
     * looked up afresh for each group, so HashMap iteration order and the shifts caused by earlier
     * insertions don't matter.
     */
    private fun replaceAllGroupsWithItems(
        groups: java.util.HashMap<String, ExerciseGroupListItem>,
        exerciseListItems: java.util.ArrayList<BaseExerciseListItem>
    ) {
        // Each sub-item is inserted after the previous one, starting at the group's old index.
        // Sub-items A, B, C keep their order A, B, C.
        groups.values.forEach { group ->
            val position = exerciseListItems.indexOf(group)
            exerciseListItems.removeAt(position)

            group.subItems.forEachIndexed { index, nestedItem ->
                val exercise = nestedItem.exercise
                val imagePath = createImagePath(exercise.name)
                val nonNestedItem = createNonNestedItem(
                    exercise,
                    createNonNestedItemTitle(group, nestedItem), imagePath,
                )
                exerciseListItems.add(position + index, nonNestedItem)
            }
        }
    }

    /**
     * Only groups with exactly one sub-item are flattened; larger groups stay as group items.
     * Example: a lone "Deadlift" becomes one item titled "DEADLIFT", while two "Curl (...)"
     * exercises keep a "CURL" group.
     */
    private fun replaceSingleItemGroupsWithItems(
        groups: java.util.HashMap<String, ExerciseGroupListItem>,
        exerciseListItems: java.util.ArrayList<BaseExerciseListItem>
    ) {
        groups.values.forEach { group ->
            if (group.subItems.size == 1) {
                val subItem = group.subItems[0] as ExerciseListItem
                val exercise = subItem.exercise
                val exerciseName = exercise.name

                val position = exerciseListItems.indexOf(group)
                exerciseListItems.removeAt(position)

                val imagePath = createImagePath(exerciseName)

                val nonNestedItem = createNonNestedItem(
                    exercise,
                    createNonNestedItemTitle(group, subItem),
                    imagePath
                )
                // Inserting at the removed group's index keeps the item in the same place, after
                // its category header.
                exerciseListItems.add(position, nonNestedItem)
            }
        }
    }

    /**
     * Returns only the top-level list; sub-items live in each group's subItems and appear here
     * only after a replace pass lifts them out.
     */
    private fun createExerciseListItems(
        exercises: List<Exercise>,
        groups: java.util.HashMap<String, ExerciseGroupListItem>
    ): java.util.ArrayList<BaseExerciseListItem> {

        val categories = HashSet<String>()
        val exerciseListItems = ArrayList<BaseExerciseListItem>()
        // Sorting a copy leaves the caller's list untouched; sort() uses Exercise's natural
        // ordering, and categories and groups are created in the order exercises have after
        // sorting.
        val exercisesCopy = ArrayList<Exercise>(exercises)

        exercisesCopy.sort()

        exercisesCopy.forEach { exercise ->
            val exerciseName = exercise.name
            val imagePath = createImagePath(exerciseName)
            // The category goes first so its header lands before the exercise's group item.
            tryAddCategoryToListItems(categories, exercise, exerciseListItems)
            groupExercise(exerciseName, groups, exercise, imagePath, exerciseListItems)
        }
        return exerciseListItems
    }

    /**
     * Adds the group if its name is new, then appends the exercise as a sub-item; the !! relies on
     * tryAddGroupToListItems having put groupName in the map just before. A group takes the image
     * of the exercise that created it.
     */
    protected open fun groupExercise(
        exerciseName: String,
        groups: HashMap<String, ExerciseGroupListItem>,
        exercise: Exercise,
        image: String,
        exerciseListItems: ArrayList<BaseExerciseListItem>
    ) {
        val groupName = getGroupName(exerciseName)
        tryAddGroupToListItems(groups, groupName, exercise, image, exerciseListItems)
        addSubItemToLastGroup(exercise, image, groups[groupName]!!)
    }

    /**
     * Example: "Deadlift" has no parenthesised part and gives "DEADLIFT"; "Curl (Triceps_Curl)"
     * gives "CURL", the platform line separator, then "(TRICEPS, CURL)".
     */
    private fun createNonNestedItemTitle(
        groupListItem: ExerciseGroupListItem,
        subItem: ExerciseListItem
    ): String {
        val groupName = groupListItem.title

        return if (SUB_ITEM_NAME_GETTING_REGEX.toRegex().find(subItem.exercise.name) == null) {
            groupName
        } else {
            groupName + System.getProperty("line.separator") +
                    ("(" + subItem.title.uppercase(Locale.getDefault()) + ")")
        }
    }

    /**
     * Example: "Curl (Triceps_Curl)" loses everything from "(" on, giving "Curl ", which is
     * trimmed to "Curl". Underscores then become ", " and the text is upper-cased in the default
     * locale, giving "CURL". Exercises with the same result share one group.
     */
    private fun getGroupName(name: String): String {
        return replaceUnderscoreWithSemicolon(
            GROUP_NAME_GETTING_REGEX.toRegex().replaceFirst(name, "").trim()
        ).uppercase(Locale.getDefault())
    }

    /**
     * Appends the raw exercise name, spaces and parentheses included, plus a fixed suffix to a
     * fixed base.
     */
    private fun createImagePath(exerciseName: String): String {
        val pathBase = "https://static.app.example/app_images/img_v5.0/"
        return pathBase + exerciseName + "-a.jpg"
    }

    /**
     * The sub-item title is the parenthesised part with underscores turned into ", "
     * ("Triceps_Curl" becomes "Triceps, Curl"), or the whole exercise name when there are no
     * parentheses.
     */
    private fun addSubItemToLastGroup(
        exercise: Exercise,
        imagePath: String,
        group: ExerciseGroupListItem
    ) {
        val subItemNameResult = SUB_ITEM_NAME_GETTING_REGEX.toRegex().find(exercise.name)

        if (addSubItemWithSubItemName(subItemNameResult)) {
            val subItemName = replaceUnderscoreWithSemicolon(subItemNameResult!!.value)
            group.subItems.add(createNestedItem(exercise, subItemName, imagePath))
        } else {
            val subItemName = replaceUnderscoreWithSemicolon(exercise.name)
            group.subItems.add(createNestedItem(exercise, subItemName, imagePath))
        }
    }

    private fun addSubItemWithSubItemName(subItemNameResult: MatchResult?) =
        subItemNameResult != null // "Curl (Triceps_Curl)" -> true, "Deadlift" -> false

    private fun createNestedItem(
        exercise: Exercise,
        subItemName: String,
        imagePath: String
    ): ExerciseListItem {
        // Nested sub-items use view type 3; flattened items built by createNonNestedItem use 4.
        return createItem(exercise, subItemName, imagePath, 3)
    }

    private fun createItem(
        exercise: Exercise,
        subItemName: String,
        imagePath: String,
        @ExerciseItemViewType.Type type: Int,
    ): ExerciseListItem {
        return ExerciseListItem(
            id = exercise.id,
            title = subItemName,
            image = imagePath,
            exercise = exercise as ExerciseAccess,
            viewType = type,
            isCustom = false,
        )
    }

    /**
     * Unlike nested items, flattened items also get the closed group background drawable.
     */
    private fun createNonNestedItem(
        exercise: ExerciseAccess,
        nonNestedItemTitle: String,
        imagePath: String
    ): ExerciseListItem {
        return ExerciseListItem(
            id = exercise.id(),
            title = nonNestedItemTitle,
            image = imagePath,
            exercise = exercise,
            viewType = 4,
            background = R.drawable.exercise_group_item_background_closed,
            isCustom = false,
        )
    }

    private fun tryAddGroupToListItems(
        groups: java.util.HashMap<String, ExerciseGroupListItem>,
        groupName: String,
        exercise: Exercise,
        imagePath: String,
        exerciseListItems: java.util.ArrayList<BaseExerciseListItem>
    ) {
        if (canAddGroup(groups, groupName)) {
            val group = createGroup(exercise, groupName, imagePath)
            exerciseListItems.add(group)
            groups[groupName] = group
        }
    }

    private fun canAddGroup(
        groups: java.util.HashMap<String, ExerciseGroupListItem>,
        groupName: String
    ): Boolean {
        return !groups.containsKey(groupName)
    }

    private fun tryAddCategoryToListItems(
        categories: java.util.HashSet<String>,
        exercise: Exercise,
        exerciseListItems: java.util.ArrayList<BaseExerciseListItem>,
    ) {
        val categoryName = createCategoryName(exercise)
        if (canAddCategory(categories, categoryName)) {
            val category = createCategory(exercise, categoryName)
            categories.add(categoryName)
            exerciseListItems.add(category)
        }
    }

    /**
     * The default category is the first character, upper-cased, so "curl" gives "C"; first()
     * throws on an empty name, so names must be non-empty.
     */
    protected open fun createCategoryName(exercise: Exercise): String {
        return exercise.name.first().toString().uppercase(Locale.getDefault())
    }

    /**
     * When addCategoryItem is false no category item is ever added; otherwise each distinct
     * category name is added once.
     */
    private fun canAddCategory(categories: HashSet<String>, categoryName: String): Boolean {
        return addCategoryItem && !categories.contains(categoryName)
    }

    /**
     * Category and group ids both add a random long to the id of the exercise that created them.
     */
    private fun createCategory(exercise: Exercise, categoryName: String): CategoryNameListItem {
        return CategoryNameListItem(
            id = exercise.id + randomizer.nextLong(),
            title = categoryName
        )
    }

    private fun createGroup(
        exercise: Exercise,
        groupName: String,
        imagePath: String,
    ): ExerciseGroupListItem {
        return ExerciseGroupListItem(
            id = exercise.id + randomizer.nextLong(),
            title = groupName,
            image = imagePath,
            isCustom = false
        )
    }

    private fun replaceUnderscoreWithSemicolon(string: String): String {
        return string.replace("_", ", ")
    }
}
