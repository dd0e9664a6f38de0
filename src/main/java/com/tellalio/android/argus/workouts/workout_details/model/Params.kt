/*
 * Holds optional workout step settings that Jackson reads from JSON, ignoring unknown keys. They
 * can also be passed through Android Parcels.
 */
package com.tellalio.android.argus.workouts.workout_details.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Params(var reps: Int? = null,
             var rest: Long? = null,
             var type: String? = null,
             var duration: Int? = null
) : Parcelable {

    /**
     * The fields are read in the same order writeToParcel writes them: reps, rest, type, duration.
     * A null value reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    /**
     * writeValue records a type tag before each value, so nulls round-trip. Changing this order
     * breaks reading.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(reps)
        parcel.writeValue(rest)
        parcel.writeString(type)
        parcel.writeValue(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, so the companion must keep that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<Params> {
        override fun createFromParcel(parcel: Parcel): Params {
            return Params(parcel)
        }

        override fun newArray(size: Int): Array<Params?> {
            return arrayOfNulls(size)
        }
    }
}
