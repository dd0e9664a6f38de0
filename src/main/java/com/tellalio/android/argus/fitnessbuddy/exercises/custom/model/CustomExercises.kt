/*
 * Jackson-readable wrapper for a list of exercises; unknown keys are ignored, and an absent data
 * key leaves the list empty.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.raizlabs.android.dbflow.structure.BaseModel

@JsonIgnoreProperties(ignoreUnknown = true)
class CustomExercises : BaseModel() {
    var data: List<CustomExercise> = listOf()
}
