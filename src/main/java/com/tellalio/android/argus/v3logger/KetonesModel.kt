/*
 * Represents a ketones log entry: a category model plus an optional reading, made Parcelable so
 * Android can rebuild it through CREATOR and the parcel constructor.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class KetonesModel(
    override val id: String = UUID.randomUUID().toString(),
    socialModel: SocialModel = SocialModel(),
    category: LogCategory,
    override val shouldBeDisplayed: Boolean = true,
    var ketones: Double? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {
    /**
     * Reads in the order id, social model, category, display flag, reading; the first four must
     * match what the superclass writes, or every later field shifts.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written last; writeValue keeps null, so a missing reading reads back as null.
        parcel.writeValue(ketones)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KetonesModel> {
        override fun createFromParcel(parcel: Parcel): KetonesModel {
            return KetonesModel(parcel)
        }

        override fun newArray(size: Int): Array<KetonesModel?> {
            return arrayOfNulls(size)
        }
    }
}
