/*
 * Holds one item that is either a workout or a category name, tagged with a Type so code reading
 * it can branch on which field carries data; the other field keeps its empty default.
 */
package com.tellalio.android.argus.fitnessbuddy.workouts.model

import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson

class CategoryWorkoutModelItem {
    var type: Type

    var workoutModelItem: WorkoutDetailsDataModelJson
    var category: String

    constructor(workoutDetailsDataModel: WorkoutDetailsDataModelJson) {
        type = Type.CATEGORY_TYPE
        workoutModelItem = WorkoutDetailsDataModelJson()
        category = ""
        workoutModelItem = workoutDetailsDataModel
        type = Type.WORKOUT_TYPE
    }

    constructor(category: String, position: Int) {
        type = Type.CATEGORY_TYPE
        workoutModelItem = WorkoutDetailsDataModelJson()
        this.category = ""
        this.category = category
        // Position 0 is reserved for the create-exercise entry: ("Legs", 0) yields
        // CREATE_EXERCISE_ITEM, ("Legs", 2) yields CATEGORY_TYPE.
        type = if (position == 0) {
            Type.CREATE_EXERCISE_ITEM
        } else {
            Type.CATEGORY_TYPE
        }
    }

    enum class Type(val value: Int) {
        CREATE_EXERCISE_ITEM(0), CATEGORY_TYPE(1), WORKOUT_TYPE(2)
    }
}
