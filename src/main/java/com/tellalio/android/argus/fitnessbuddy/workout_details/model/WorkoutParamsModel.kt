/*
 * Holds a workout's sets, reps and rest values as strings, built from JSON through the Jackson
 * creator and passed between Android components as a Parcelable.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * {
 *  "sets": "7",
 *  "reps": "10",
 *  "rest": "30s"
 * }
 *
 */
class WorkoutParamsModel : AbstractAPIObject {

    @field:JsonProperty("sets")
    var workoutSets: String? = null
    @field:JsonProperty("reps")
    var workoutReps: String? = null
    @field:JsonProperty("rest")
    var workoutRest: String? = null

    /**
     * Jackson builds instances through this constructor, matching the sets, reps and rest keys.
     */
    @JsonCreator
    constructor(@JsonProperty("sets") workoutSets: String,
                @JsonProperty("reps")  workoutReps: String?,
                @JsonProperty("rest") workoutRest: String?) : super() {
        this.workoutSets = workoutSets
        this.workoutReps = workoutReps
        this.workoutRest = workoutRest
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected constructor(parcel: Parcel) : super() {
        workoutSets = parcel.readString()
        workoutReps = parcel.readString()
        workoutRest = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(workoutSets)
        parcel.writeString(workoutReps)
        parcel.writeString(workoutRest)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR because Android finds a Parcelable's creator by that static field name.
     */
    companion object CREATOR : Parcelable.Creator<WorkoutParamsModel> {
        override fun createFromParcel(parcel: Parcel): WorkoutParamsModel {
            return WorkoutParamsModel(parcel)
        }

        override fun newArray(size: Int): Array<WorkoutParamsModel?> {
            return arrayOfNulls(size)
        }
    }

}
