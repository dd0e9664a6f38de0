/*
 * Defines the integer view-type codes for exercise list rows, numbered consecutively from 0 to 4,
 * plus a Type annotation that restricts annotated ints to those codes.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list

import androidx.annotation.IntDef

class ExerciseItemViewType {
    companion object{
        const val CREATE_EXERCISE_ITEM = 0
        const val CATEGORY_NAME_ITEM = CREATE_EXERCISE_ITEM + 1
        const val GROUP_ITEM = CATEGORY_NAME_ITEM + 1
        const val EXERCISE_NESTED_ITEM = GROUP_ITEM + 1
        const val EXERCISE_ITEM = EXERCISE_NESTED_ITEM + 1
    }

    @IntDef(CREATE_EXERCISE_ITEM,
            CATEGORY_NAME_ITEM,
            GROUP_ITEM,
            EXERCISE_NESTED_ITEM,
            EXERCISE_ITEM)
    /**
     * Runtime retention keeps the annotation visible through reflection, not only to lint.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Type
}
