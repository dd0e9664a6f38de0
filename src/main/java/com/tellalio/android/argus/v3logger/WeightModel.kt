/*
 * Weight log entry that extends CategoryModel with an optional body-fat value and a weight in the
 * user's units, and can be saved to and rebuilt from a Parcel. The parent writes its fields first,
 * then this class appends its two nullable doubles.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.api.model.UnitsType

import java.util.UUID

class WeightModel(
        override val id : String = UUID.randomUUID().toString(),
        socialModel : SocialModel = SocialModel(),
        category : LogCategory,
        override val shouldBeDisplayed : Boolean = true,
        var bodyFat:Double? = null,
        var weightInUserUnits:Double? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed = shouldBeDisplayed) {

    var weightUnit: UnitsType? = null


    /**
     * Reads in the order the parcel was written: the parent's id, social model, category and
     * display flag (a nonzero byte means true), then bodyFat and weightInUserUnits; the !! calls
     * throw if any of the first three is missing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(SocialModel::class.java.classLoader)!!,
            parcel.readParcelable(LogCategory::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(bodyFat)
        parcel.writeValue(weightInUserUnits)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeightModel> {
        override fun createFromParcel(parcel: Parcel): WeightModel {
            return WeightModel(parcel)
        }

        override fun newArray(size: Int): Array<WeightModel?> {
            return arrayOfNulls(size)
        }
    }
}
