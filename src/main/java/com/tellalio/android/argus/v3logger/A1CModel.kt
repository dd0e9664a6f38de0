/*
 * Carries one A1C reading on top of the shared CategoryModel fields and makes it Parcelable, so it
 * can travel in a Bundle. The parcel constructor reads the base fields in order and then the
 * nullable reading. writeToParcel writes the base fields through the superclass and then appends
 * the reading, so both sides must keep the same order.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

class A1CModel(
        override val id: String = UUID.randomUUID().toString(),
        socialModel: SocialModel = SocialModel(),
        category: LogCategory,
        override val shouldBeDisplayed: Boolean = true,
        var a1c: Double? = null): CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<SocialModel>(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable<LogCategory>(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Double::class.java.classLoader) as? Double) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(a1c)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<A1CModel> {
        override fun createFromParcel(parcel: Parcel): A1CModel {
            return A1CModel(parcel)
        }

        override fun newArray(size: Int): Array<A1CModel?> {
            return arrayOfNulls(size)
        }
    }
}
