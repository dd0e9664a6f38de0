/*
 * Carries one question's answer: its id, the selected option ids and a free text. It parcels the
 * three fields in a fixed order.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

data class GlucoseQuestionAnswer(val questionId: String, val optionIds: List<String>, val textValue: String) : Parcelable {

    /**
     * Reads back in writeToParcel order. A null string or list throws through the non-null
     * assertions.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(questionId)
        parcel.writeStringList(optionIds)
        parcel.writeString(textValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GlucoseQuestionAnswer> {
        override fun createFromParcel(parcel: Parcel): GlucoseQuestionAnswer {
            return GlucoseQuestionAnswer(parcel)
        }

        override fun newArray(size: Int): Array<GlucoseQuestionAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
