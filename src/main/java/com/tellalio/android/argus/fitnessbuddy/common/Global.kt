/*
 * Loads the bundled exercise list by opening the AZWorkoutDatabase.json asset and parsing it with
 * Jackson into an array of WorkoutDetailsDataModelJson.
 */
package com.tellalio.android.argus.fitnessbuddy.common

import android.content.Context
import android.util.Log
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException

object Global {

    fun readExerciseData(context: Context?): Array<WorkoutDetailsDataModelJson>? {
        // A null context throws here instead of returning null.
        val assetManager = context!!.assets
        var exerciseData: Array<WorkoutDetailsDataModelJson>? = null
        try {
            val mapper = ObjectMapper()
            val json = assetManager.open("AZWorkoutDatabase.json")
            exerciseData = mapper.readValue(json, Array<WorkoutDetailsDataModelJson>::class.java)
        } catch (e: IOException) {
            Log.e("LOG_TAG", "IOException while reading values from AZWorkoutDatabase.json ", e);
        }
        return exerciseData
    }
}
