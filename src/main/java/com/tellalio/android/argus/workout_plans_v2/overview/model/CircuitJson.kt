/*
 * Holds one circuit of a workout day: its name, type, set count, rest text and a list of
 * CircuitExerciseJson parsed by Jackson from JSON. The Circuit accessors read these fields, and
 * warmup() is derived from the name, not from the type. Parceling writes the scalars first and the
 * exercise list last, and the Parcel constructor reads them back in that order.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.new_workoutplayer.model.Circuit
import com.tellalio.android.argus.new_workoutplayer.model.CircuitExercise
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CircuitJson() : Circuit, Parcelable {

    /**
     * Used only as the fallback when the parcel holds a null name; the type default below serves
     * the same role.
     */
    private val defaultCircuitName = ""
    @JsonProperty("name")
    var circuitName = ""

    private val defaultCircuitType = ""
    @JsonProperty("type")
    var circuitType = ""

    /**
     * Holding the concrete CircuitExerciseJson type lets the list be parceled, while exercises()
     * returns it as List<CircuitExercise>.
     */
    @JsonProperty("exercises")
    var exercises: MutableList<CircuitExerciseJson> = ArrayList()

    /**
     * Stays 0 when the JSON has no "sets" key.
     */
    @JsonProperty("sets")
    var sets: Int = 0

    @JsonProperty("rest")
    var rest: String? = null

    @JsonIgnore
    override fun type(): String {
        return circuitType
    }

    @JsonIgnore
    override fun sets(): Int {
        return sets
    }

    @JsonIgnore
    override fun rest(): String? {
        return rest
    }

    @JsonIgnore
    override fun exercises(): List<CircuitExercise> {
        return exercises
    }

    /**
     * Comes from the circuit name through isWarmUp, so the "type" field plays no part.
     */
    @JsonIgnore
    override fun warmup(): Boolean {
        return isWarmUp
    }

    // A circuit whose name starts with "w" is treated as a warm-up
    val isWarmUp: Boolean
        get() {
            // Lowercasing first lets "Warm-up" and "warmup" both match, while an empty name gives
            // false.
            val lowerCase = circuitName.lowercase()
            return lowerCase.startsWith("w")
        }

    // ========================= Parcelable Stuff =====================

    constructor(parcel: Parcel) : this() {
        // A null string read from the parcel falls back to the default fields, so the name and
        // type are never null.
        circuitName = parcel.readString() ?: defaultCircuitName
        circuitType = parcel.readString() ?: defaultCircuitType
        sets = parcel.readInt()
        rest = parcel.readString()
        // When the helper returns null, an empty list is used instead, so exercises is never null
        // after unparceling.
        exercises = ParcelHelper.readParcelableList<CircuitExerciseJson>(parcel, CircuitExerciseJson::class.java.classLoader)?.toMutableList()
                ?: ArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(circuitName)
        parcel.writeString(circuitType)
        parcel.writeInt(sets)
        parcel.writeString(rest)
        // The list is written last because the constructor reads it last.
        ParcelHelper.writeParcelableList(parcel, exercises, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CircuitJson> {
        override fun createFromParcel(parcel: Parcel): CircuitJson {
            return CircuitJson(parcel)
        }

        override fun newArray(size: Int): Array<CircuitJson?> {
            return arrayOfNulls(size)
        }
    }
}
