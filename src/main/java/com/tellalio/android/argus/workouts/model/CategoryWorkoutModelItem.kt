/*
 * Holds one row of the workout list. It is either the create item, a category header carrying only
 * a name, or a workout carrying its data.
 */
package com.tellalio.android.argus.workouts.model

import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson

class CategoryWorkoutModelItem {

    var type: Type = Type.CATEGORY_TYPE

    var workoutModelItem: WorkoutDetailsDataModelJson = WorkoutDetailsDataModelJson()

    var category: String = ""

    enum class Type(val value: Int) {
        CREATE_EXERCISE_ITEM(0),
        CATEGORY_TYPE(1),
        WORKOUT_TYPE(2)
    }

    constructor(workoutDetailsDataModel: WorkoutDetailsDataModelJson) {
        this.workoutModelItem = workoutDetailsDataModel
        this.type = Type.WORKOUT_TYPE
    }

    /**
     * Position 0 gives CREATE_EXERCISE_ITEM and any other value gives CATEGORY_TYPE. This matches
     * those types' values, 0 and 1.
     */
    constructor(category: String, position: Int) {
        this.category = category
        if (position == 0) {
            this.type = Type.CREATE_EXERCISE_ITEM
        } else {
            this.type = Type.CATEGORY_TYPE
        }
    }


}
