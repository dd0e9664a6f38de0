/*
 * Carries one answer to an onboarding question: the question id, the chosen option ids and a free
 * text. Android can parcel it field by field.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

data class GlucoseOnboardingQuestionAnswer(val questionId: String, val optionIds: List<String>, val textValue: String) :
    Parcelable {

    /**
     * Reads the fields in the exact order writeToParcel writes them. A null string or list read
     * here throws through the non-null assertions.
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

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<GlucoseOnboardingQuestionAnswer> {
        override fun createFromParcel(parcel: Parcel): GlucoseOnboardingQuestionAnswer {
            return GlucoseOnboardingQuestionAnswer(parcel)
        }

        override fun newArray(size: Int): Array<GlucoseOnboardingQuestionAnswer?> {
            return arrayOfNulls(size)
        }
    }

}
