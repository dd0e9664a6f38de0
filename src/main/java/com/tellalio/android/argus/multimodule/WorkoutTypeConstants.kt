/*
 * Workout type keys that navigateToWorkout matches to pick a screen.
 */
package com.tellalio.android.argus.multimodule

class WorkoutTypeConstants {
    companion object {
        const val CUSTOM = "custom"
        const val GYM = "gym"
        const val PLAN = "plan"
    }
}
