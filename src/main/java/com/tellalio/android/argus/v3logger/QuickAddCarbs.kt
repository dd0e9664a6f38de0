/*
 * Holds four optional nutrition amounts and parcels each one with `writeValue`, so a field left
 * null stays null after the round trip.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

data class QuickAddCarbs(
    var calories: Double? = null,
    var carbs: Double? = null,
    var fat: Double? = null,
    var protein: Double? = null
) : Parcelable {
    /**
     * Reads must follow the write order below (calories, carbs, fat, protein); swapping two lines
     * would silently swap those values. Each `as? Double` gives null where a null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(calories)
        parcel.writeValue(carbs)
        parcel.writeValue(fat)
        parcel.writeValue(protein)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuickAddCarbs> {
        override fun createFromParcel(parcel: Parcel): QuickAddCarbs {
            return QuickAddCarbs(parcel)
        }

        override fun newArray(size: Int): Array<QuickAddCarbs?> {
            return arrayOfNulls(size)
        }
    }
}
