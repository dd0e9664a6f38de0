package com.tellalio.android.argus

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.utils.TextUtils
import com.fasterxml.jackson.core.type.TypeReference
import java.io.IOException

/**
 * Converts logged exercises between the app model and the plain map form stored in a CheckIn.
 */
interface CheckInExercisesMapper {
    @Throws(IOException::class)
    fun mapFromCheckin(checkin: CheckIn): List<LoggedExerciseAccess>?

    fun onConvertToCheckinFormat(exercises: List<LoggedExerciseAccess>, mUnitsType: UnitsType): List<MutableMap<String, Any>>

    class Default : CheckInExercisesMapper {
        /**
         * Prepares data for serialization in CheckIn, in snake-case.
         * Only logged series are included; weights are converted to SI units.
         *
         * @param exercises exercises to convert
         * @return data in checkin format
         */
        override fun onConvertToCheckinFormat(exercises: List<LoggedExerciseAccess>, units: UnitsType): List<MutableMap<String, Any>> {
            val result = mutableListOf<MutableMap<String,Any>>()
            for (exerciseAccess in exercises) {
                val map = mutableMapOf<String,Any>()
                // The type flag keeps custom and built-in exercises apart once they are flattened
                // into the map.
                map["exercise_type"] = if (exerciseAccess.isCustom) "custom_exercise" else "builtin_exercise"
                map["exercise_name"] = exerciseAccess.name
                map["exercise_id"] = exerciseAccess.id
                // Optional values are left out of the map rather than stored as null, because the
                // map holds non-null Any.
                if (exerciseAccess.reps != null) {
                    map["exercise_reps"] = exerciseAccess.reps!!.toInt()
                }
                if (exerciseAccess.rest != null) {
                    map["exercise_rest"] = exerciseAccess.rest!!.toLong()
                }

                //Save Exercise RemoteId
                if(!TextUtils.isEmpty(exerciseAccess.exercise_remoteid)){
                    map["exercise_remoteid"] = exerciseAccess.exercise_remoteid!!
                }
                val loggedSeries = mutableListOf<MutableMap<String,Any>>()

                //Extract only Logged Series and convert them to the API format.
                for (set in exerciseAccess.loggedSeries) {
                    // Series that were planned but not logged are dropped, so an exercise can end
                    // up with an empty sets list.
                    if (!set.isLog) {
                        continue
                    }
                    val seriesMap = mutableMapOf<String,Any>()
                    if (set.duration != null) {
                        seriesMap["duration"] = set.duration!!.toInt()
                    }
                    if (set.reps != null) {
                        seriesMap["reps"] = set.reps!!.toInt()
                    }
                    if (!TextUtils.isEmpty(set.notes)) {
                        seriesMap["notes"] = set.notes ?: ""
                    }

                    // we will perform a proper conversion
                    storeWeight(set, seriesMap, units)
                    loggedSeries.add(seriesMap)
                }
                map["sets"] = loggedSeries

                // add the exercise data to the final list
                result.add(map)
            }
            return result
        }



        // Weight is always written in SI units, whatever unit type the user logged in. A null
        // weight leaves the "weight" key absent.
        private fun storeWeight(
            serie: LoggedSeries,
            serieMap: MutableMap<String, Any>,
            units: UnitsType
        ) {
            if (serie.weight != null) {
                val weight = serie.weight!!.toDouble()
                val weightConverter = ConvertersUtils.getWeightConverter(units)
                serieMap["weight"] = weightConverter.convertToSIUnits(weight)
            }
        }

        /**
         * Reads the logged exercises stored in the checkin's "exercises" property.
         *
         * @param checkin workouts to convert
         * @return data from that checkin, or null if it has no exercises
         */

        @Throws(IOException::class)
        override fun mapFromCheckin(checkin: CheckIn): List<LoggedExerciseAccess>? {
            // A checkin without the property gives null, not an empty list. An empty array gives
            // an empty list.
            if (!checkin.containsProperty("exercises")) {
                return null
            }
            val mapper = ObjectMapperProvider.getSharedJsonInstance()
            // The property is written back to a JSON string and read again to bind it to typed
            // LoggedExercise objects. Data that does not fit that type surfaces as an IOException.
            val json = mapper.writeValueAsString(checkin.getProperty("exercises"))
            // The anonymous TypeReference keeps the generic element type, which erasure would
            // otherwise lose.
            return mapper.readValue(json, object : TypeReference<ArrayList<LoggedExercise>>() {})
        }
    }
}
