/*
 * Holds a medicine's frequency as the API sends it: a nullable rate and a unit string. Both are
 * carried through a Parcel in the same order.
 */
package com.tellalio.android.argus.medicines.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class MedicineFrequencyApiModel() : Parcelable {
    @JsonProperty("rate")
    var rate: Double? = null

    @FrequencyUnit
    @JsonProperty("unit")
    var unit: String? = null

    constructor(parcel: Parcel) : this() {
        // The rate travels through writeValue/readValue, which keeps a null, and the safe cast
        // leaves rate null for anything that is not a Double.
        rate = parcel.readValue(Double::class.javaPrimitiveType!!.classLoader) as? Double
        unit = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(rate)
        parcel.writeString(unit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicineFrequencyApiModel> {
        override fun createFromParcel(parcel: Parcel): MedicineFrequencyApiModel {
            return MedicineFrequencyApiModel(parcel)
        }

        override fun newArray(size: Int): Array<MedicineFrequencyApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
