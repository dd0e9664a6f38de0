/*
 * Pairs a question id with its chosen option ids, its free-text value and the full IHRQuestion,
 * and parcels them in declaration order. The nested question goes through its own writeToParcel.
 * Each read uses !!, so a Parcel holding null for any of these values throws a
 * NullPointerException during construction.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

data class IHRQuestionAnswer(
    val questionId: String,
    val optionIds: List<String>,
    val textValue: String,
    var question: IHRQuestion
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readString()!!,
        parcel.readParcelable(IHRQuestion::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(questionId)
        parcel.writeStringList(optionIds)
        parcel.writeString(textValue)
        parcel.writeParcelable(question, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IHRQuestionAnswer> {
        override fun createFromParcel(parcel: Parcel): IHRQuestionAnswer {
            return IHRQuestionAnswer(parcel)
        }

        override fun newArray(size: Int): Array<IHRQuestionAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
