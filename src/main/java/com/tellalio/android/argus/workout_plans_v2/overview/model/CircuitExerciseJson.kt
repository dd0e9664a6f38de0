/*
 * Holds one exercise of a circuit: Jackson fills the public fields from snake_case JSON keys and
 * skips unknown keys. The CircuitExercise accessors expose those same fields. The Parcel
 * constructor and writeToParcel let the object travel between Android components, so both must
 * handle the six fields in the same order.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.new_workoutplayer.model.CircuitExercise
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CircuitExerciseJson() : CircuitExercise, Parcelable {
    @JsonProperty("exercise_id")
    var exerciseID = ""

    @JsonProperty("type")
    var type = ""

    @JsonProperty("exercise_type")
    var exerciseType = ""

    @JsonProperty("exercise_name")
    var name = ""

    /**
     * Reps and duration stay null when the JSON omits them, and writeValue/readValue carry that
     * null through a parcel round trip.
     */
    @JsonProperty("reps")
    var reps: Int? = null

    @JsonProperty("duration")
    var duration: Int? = null

    /**
     * These interface accessors are marked JsonIgnore so they sit outside the JSON mapping, which
     * uses the annotated fields only.
     */
    @JsonIgnore
    override fun reps(): Int? {
        return reps
    }

    @JsonIgnore
    override fun duration(): Int? {
        return duration
    }

    @JsonIgnore
    override fun exerciseId(): String {
        return exerciseID
    }

    @JsonIgnore
    override fun exerciseName(): String {
        return name
    }

    @JsonIgnore
    override fun exerciseType(): String {
        return exerciseType
    }

    // ================ Parcelable Stuff =========================

    constructor(parcel: Parcel) : this() {
        // Reads must follow the exact write order of writeToParcel, and a null string becomes ""
        // so the non-null fields hold.
        exerciseID = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        exerciseType = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        // The as? cast yields null when a null was written, instead of failing.
        reps = parcel.readValue(Int::class.java.classLoader) as? Int
        duration = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(exerciseID)
        parcel.writeString(type)
        parcel.writeString(exerciseType)
        parcel.writeString(name)
        parcel.writeValue(reps)
        parcel.writeValue(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through a static field named CREATOR, which this named
     * companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<CircuitExerciseJson> {
        override fun createFromParcel(parcel: Parcel): CircuitExerciseJson {
            return CircuitExerciseJson(parcel)
        }

        override fun newArray(size: Int): Array<CircuitExerciseJson?> {
            return arrayOfNulls(size)
        }
    }
}
