/*
 * Carries a list of IHRQuestion objects that Jackson fills from the questions field into an
 * ArrayList, and lets the model pass through a Parcel via the CREATOR companion.
 */
package com.tellalio.android.argus.onboarding

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.api.model.IHRQuestion
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

data class OnboardingsQuestionnaireModel(
    @JsonProperty("questions")
    @JsonDeserialize(contentAs = IHRQuestion::class, `as` = ArrayList::class)
    var questions: ArrayList<IHRQuestion> = arrayListOf()
) : AbstractAPIObject(),
    Parcelable {
    /**
     * Reads nothing from the parcel, just as writeToParcel writes nothing, so a parceled copy
     * comes back with an empty questions list.
     */
    constructor(parcel: Parcel) : this() {
    }

    /**
     * True as soon as one question is present; an empty list counts as not completed.
     */
    fun isCompleted(): Boolean {
        return questions.isNotEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnboardingsQuestionnaireModel> {
        override fun createFromParcel(parcel: Parcel): OnboardingsQuestionnaireModel {
            return OnboardingsQuestionnaireModel(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingsQuestionnaireModel?> {
            return arrayOfNulls(size)
        }
    }
}
