/*
 * Holds a workout description and WorkoutLogModel rows, read from JSON or from a Parcel, and turns
 * the rows into LoggedExercise objects with their series. parseLegacyData sorts the rows by
 * exercise key and merges consecutive rows with the same key into one exercise. For each row,
 * parseSeries decodes the pipe-separated parameter and value strings into weight, reps or
 * duration. Both constructors store the list as unmodifiable, and writeToParcel writes fields in
 * the order the Parcel constructor reads them.
 */
package com.tellalio.android.argus.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Collections
import kotlin.math.roundToLong

@JsonIgnoreProperties(ignoreUnknown = true)
class ExerciseListModel : AbstractAPIObject {
    @JsonProperty("workout_description")
    var workoutDesc: String? = null

    /**
     * May stay null; parseLegacyData asserts it is non-null and throws otherwise.
     */
    @JsonDeserialize(`as` = ArrayList::class, contentAs = WorkoutLogModel::class)
    @JsonProperty("exercise_logs")
    var mDataProgramWorkouts: List<WorkoutLogModel>? = null

    @JsonCreator
    constructor(
        @JsonProperty("workout_description") workoutDesc: String,
        @JsonDeserialize(`as` = ArrayList::class, contentAs = WorkoutLogModel::class)
        @JsonProperty("exercise_logs")
        dataProgramWorkouts: ArrayList<WorkoutLogModel>?
    ) : super() {
        this.workoutDesc = workoutDesc
        // A null list from JSON stays null rather than becoming empty.
        mDataProgramWorkouts = dataProgramWorkouts?.let { Collections.unmodifiableList(it) }
    }

    protected constructor(source: Parcel) : super() {
        // Read order must match writeToParcel: the description comes first, then the list.
        workoutDesc = ParcelHelper.readNullableString(source)
        val data = ParcelHelper.readParcelableList<WorkoutLogModel>(source, WorkoutLogModel::class.java.classLoader)
        mDataProgramWorkouts = data?.let { Collections.unmodifiableList(data) }
    }

    /**
     * The parameter codes are "1" for weight, "2" for reps and "8" for duration. For example,
     * params "1|2" with values "80|10" gives param "1" and unitParam "2", and the values split to
     * ["80","10"], producing weight 80.0 and reps 10.
     */
    private fun parseSeries(
        loggedExerciseParam: String,
        loggedExerciseValue: String,
        notes: String
    ): LoggedSeries {
        val series = LoggedSeries()
        var param = ""
        var unitParam = ""
        if (loggedExerciseParam.contains("|")) {
            // Trailing empty parts are dropped, so "1|" becomes ["1"]. With size 1, both param and
            // unitParam stay empty and no field is set.
            val params = loggedExerciseParam.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
            if (params.size > 1) {
                param = params[0]
                unitParam = params[1]
            }
        } else {
            param = loggedExerciseParam
        }
        var timeDuration = -1
        var reps = -1
        var weight: Double? = null
        val tmpLoggValues: List<String>
        val loggValues: List<String>
        tmpLoggValues = if (loggedExerciseValue.contains("|")) {
            loggedExerciseValue.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
        } else {
            emptyList()
        }
        loggValues = tmpLoggValues
        // When the values string has no pipe, the whole string is parsed as the first value.
        val loggedValue = if (loggValues.size > 1) loggValues[0] else loggedExerciseValue
        var hasFailed = false
        try {
            if (param.equals("1", true)) {
                weight = java.lang.Double.valueOf(loggedValue)
            } else if (param.equals("2", true)) {
                reps = loggedValue.toInt()
            } else if (param.equals("8", true)) {
                timeDuration = jsonTimeParser(loggedValue)
            }
        } catch (e: NumberFormatException) {
            // A bad first value resets all three results, and hasFailed also skips the second
            // value.
            Log.e(TAG, "Failed to parse workout", e)
            reps = -1
            weight = null
            timeDuration = -1
            hasFailed = true
        }
        // The second value is used only if the first parsed. A failure here is logged, and the
        // first value's result is kept.
        if (!hasFailed && loggValues.size > 1) {
            try {
                if (unitParam.equals("1", true)) {
                    weight = java.lang.Double.valueOf(loggValues[1])
                } else if (unitParam.equals("2", true)) {
                    reps = loggValues[1].toInt()
                } else if (unitParam.equals("8", true)) {
                    timeDuration = jsonTimeParser(loggValues[1])
                }
            } catch (e: NumberFormatException) {
                Log.e(TAG, "Failed to parse workout", e)
            }
        }
        // The values -1 and null mean "not parsed", so the series keeps its defaults for those
        // fields.
        if (timeDuration > -1) {
            series.duration = timeDuration
        }
        if (weight != null) {
            series.weight = weight
        }
        if (reps > -1) {
            series.reps = reps
        }
        if (notes.isNotEmpty()) {
            series.notes = notes
        }
        return series
    }

    /**
     * Converts decimal minutes to whole seconds. For example, "2.5" gives 2*60 + round(0.5*60) =
     * 150, and "1.25" gives 60 + 15 = 75.
     */
    private fun jsonTimeParser(jsonTimeValue: String): Int {
        val value = java.lang.Double.valueOf(jsonTimeValue)
        val decimalValue = value - value.toInt()
        val secondsDecimalValue = (60 * decimalValue).roundToLong()
        return (value.toInt() * 60).plus(secondsDecimalValue.toInt())
    }

    fun parseLegacyData(): ArrayList<LoggedExerciseAccess> {
        val cpDataProgramWorkouts = ArrayList<WorkoutLogModel>(mDataProgramWorkouts!!)
        // The sort key is exercise_uuid for type "Custom" (case-insensitive) and exerciseId
        // otherwise. Keys are compared ignoring case, so all rows of one exercise end up next to
        // each other.
        cpDataProgramWorkouts.sortWith(Comparator { s1, s2 ->
            val t1 = if (s1.exerciseType.equals("Custom", true)) {
                s1.exercise_uuid
            } else {
                s1.exerciseId
            }
            val t2 = if (s2.exerciseType.equals("Custom", true)) {
                s2.exercise_uuid
            } else {
                s2.exerciseId
            }
            t1.compareTo(t2, true)
        })
        // The start value "-1" makes a first row with any other key open a new group.
        var lastExerciseId = "-1"
        var exerciseId = "-1"
        var localExercise: LoggedExerciseAccess? = null
        var localListOfSeries: ArrayList<LoggedSeries>? = null
        var localSeries: LoggedSeries
        val list = ArrayList<LoggedExerciseAccess>()
        for (item in cpDataProgramWorkouts) {
            exerciseId = if (item.exerciseType.equals("Custom", true)) {
                item.exercise_uuid
            } else {
                item.exerciseId
            }
            // A change of key closes the previous exercise, adding its series sorted by timestamp,
            // and opens a new one.
            if (!lastExerciseId.equals(exerciseId, true)) {
                if (localExercise != null) {
                    val list2 = ArrayList<LoggedSeries>(localListOfSeries!!)
                    list2.sortWith(Comparator { s1, s2 -> s1.timestamp.compareTo(s2.timestamp) })
                    localExercise.addAllSeries(list2)
                    list.add(localExercise)
                }
                localExercise = LoggedExercise()
                // The id is always set from exerciseId, even for Custom rows that were grouped by
                // exercise_uuid.
                localExercise.id = item.exerciseId
                localExercise.exerciseType = item.exerciseType
                localExercise.exercise_remoteid = item.remoteId
                localExercise.name = item.name
                localExercise.logTimeStamp = item.exerciseTimestamp
                localListOfSeries = ArrayList()
            }
            localSeries = parseSeries(item.params, item.values, item.notes)
            localSeries.timestamp = item.exerciseTimestamp
            localListOfSeries!!.add(localSeries)
            lastExerciseId = exerciseId
        }
        // Flushes the last group, which no later key change closes. Its series are added in the
        // order of the sorted rows.
        if (localExercise != null) {
            localListOfSeries?.let { localExercise.addAllSeries(it) }
            if (!list.contains(localExercise)) list.add(localExercise)
        }
        return list
    }

    /**
     * Writes the same order the Parcel constructor reads: the nullable description, then the list.
     */
    override fun writeToParcel(destination: Parcel, flags: Int) {
        ParcelHelper.writeNullable(destination, workoutDesc)
        ParcelHelper.writeParcelableList(destination, mDataProgramWorkouts, flags)
    }

    companion object {
        const val TAG = "ExerciseListModel"
        /**
         * JvmField exposes CREATOR as a static field, which is how Android finds the Parcelable
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseListModel> =
            object : Parcelable.Creator<ExerciseListModel> {
                override fun createFromParcel(source: Parcel): ExerciseListModel {
                    return ExerciseListModel(source)
                }

                override fun newArray(size: Int): Array<ExerciseListModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
