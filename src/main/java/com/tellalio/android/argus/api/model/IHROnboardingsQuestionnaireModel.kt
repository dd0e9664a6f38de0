/*
 * Holds the questions that Jackson deserializes from the "questions" array into an ArrayList of
 * IHRQuestion. It is also Parcelable, but writeToParcel writes nothing and the Parcel constructor
 * ignores its input, so a model passed through a Parcel comes back with no questions.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.ArrayList

/**
 * Object representing a response to the ihr user questionnaire
 */
data class IHROnboardingsQuestionnaireModel(
    @JsonProperty("questions")
    @JsonDeserialize(`as` = ArrayList::class, contentAs = IHRQuestion::class)
    var questions: ArrayList<IHRQuestion> = ArrayList()
) : AbstractAPIObject(), Parcelable {

    // Questions are not parceled; an unparceled model is always empty
    constructor(parcel: Parcel) : this()

    /**
     * True only when at least one question is present, so a default-built or unparceled model
     * reports false.
     */
    fun isCompleted(): Boolean {
        return !questions.isEmpty()
    }

    /**
     * Writes nothing, which is why the Parcel constructor reads nothing back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IHROnboardingsQuestionnaireModel> {
        override fun createFromParcel(parcel: Parcel): IHROnboardingsQuestionnaireModel {
            return IHROnboardingsQuestionnaireModel(parcel)
        }

        override fun newArray(size: Int): Array<IHROnboardingsQuestionnaireModel?> {
            return arrayOfNulls(size)
        }
    }
}
