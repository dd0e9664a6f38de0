/*
 * Holds one blood-pressure log entry with optional heart rate, systolic and diastolic values on
 * top of the shared CategoryModel fields, and passes it between Android components as a
 * Parcelable. The parcel constructor must read fields in the order writeToParcel writes them: base
 * fields via super, then hr, systolic, diastolic.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class BloodPressureModel constructor(
        override val id: String = UUID.randomUUID().toString(),
        socialModel: SocialModel = SocialModel(),
        category: LogCategory,
        override val shouldBeDisplayed: Boolean = true,
        var hr: Int? = null,
        var systolic: Int? = null,
        var diastolic: Int? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    /**
     * The first four reads mirror CategoryModel.writeToParcel, and a null in any of the three
     * non-null fields throws.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(SocialModel::class.java.classLoader)!!,
            parcel.readParcelable(LogCategory::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeValue records the value's type, so a null reading round-trips and readValue with
        // as? Int restores it as null.
        parcel.writeValue(hr)
        parcel.writeValue(systolic)
        parcel.writeValue(diastolic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BloodPressureModel> {
        override fun createFromParcel(parcel: Parcel): BloodPressureModel {
            return BloodPressureModel(parcel)
        }

        override fun newArray(size: Int): Array<BloodPressureModel?> {
            return arrayOfNulls(size)
        }
    }

}
