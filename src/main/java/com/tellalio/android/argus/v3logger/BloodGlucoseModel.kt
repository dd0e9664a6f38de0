/*
 * Carries one blood glucose reading and its unit on top of the shared CategoryModel fields and
 * makes them Parcelable. The parcel constructor reads the base fields, then the nullable reading,
 * and finally the unit in its body. writeToParcel appends the reading and then the unit after the
 * superclass's fields, in that same order.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

class BloodGlucoseModel(
    override val id: String = UUID.randomUUID().toString(),
    socialModel: SocialModel = SocialModel(),
    category: LogCategory,
    override val shouldBeDisplayed: Boolean = true,
    var glucose: Double? = null
): CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    /**
     * It is not a constructor parameter, so ordinary construction leaves it null until it is
     * assigned.
     */
    var glucoseUnit: String? = null

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<SocialModel>(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable<LogCategory>(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Double::class.java.classLoader) as? Double
    ) {
        // Runs after the primary constructor has consumed the earlier values, so the unit is read
        // last, matching writeToParcel.
        glucoseUnit = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(glucose)
        parcel.writeString(glucoseUnit)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<BloodGlucoseModel> {
        override fun createFromParcel(parcel: Parcel): BloodGlucoseModel {
            return BloodGlucoseModel(parcel)
        }

        override fun newArray(size: Int): Array<BloodGlucoseModel?> {
            return arrayOfNulls(size)
        }
    }
}
