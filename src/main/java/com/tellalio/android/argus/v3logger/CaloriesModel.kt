/*
 * Holds one carbohydrate log entry, which may carry a quick-add amount, a searched food, both or
 * neither, and parcels it after the shared base fields. Reads in the parcel constructor follow the
 * same order as writeToParcel, so adding a field means changing both.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.FoodSearchData
import java.util.UUID

class CaloriesModel(
    override val id: String = UUID.randomUUID().toString(),
    socialModel: SocialModel = SocialModel(),
    category: LogCategory,
    override val shouldBeDisplayed: Boolean = true,
    var quickAdd: QuickAddCarbs? = null,
    var food: FoodSearchData? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable(QuickAddCarbs::class.java.classLoader),
        parcel.readParcelable(FoodSearchData::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(quickAdd, flags)
        parcel.writeParcelable(food, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CaloriesModel> {
        override fun createFromParcel(parcel: Parcel): CaloriesModel {
            return CaloriesModel(parcel)
        }

        override fun newArray(size: Int): Array<CaloriesModel?> {
            return arrayOfNulls(size)
        }
    }

}
