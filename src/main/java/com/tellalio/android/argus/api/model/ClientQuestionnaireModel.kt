/*
 * Questionnaire model that Jackson deserializes and Android can pass in a Parcel, holding an
 * optional GlucoseGetStartedModel and a list of GlucoseQuestion entries. The JsonDeserialize
 * annotations fix the concrete list and element classes Jackson builds. When a Parcel is read, the
 * CREATOR companion calls the Parcel constructor, which builds an instance with default values.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

data class ClientQuestionnaireModel(

        @JsonProperty("getStarted")
        @JsonDeserialize(`as` = GlucoseGetStartedModel::class, contentAs = GlucoseGetStartedModel::class)
        var getStarted: GlucoseGetStartedModel? = null,

        @JsonProperty("data")
        @JsonDeserialize(`as` = ArrayList::class, contentAs = GlucoseQuestion::class)
        var data: ArrayList<GlucoseQuestion> = ArrayList()

) : AbstractAPIObject(), Parcelable {

    constructor(parcel: Parcel) : this() {

    }

    /**
     * True once data holds at least one question, and getStarted plays no part: an empty list
     * gives false.
     */
    val isCompleted: Boolean
        get() = !data.isEmpty()


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object CREATOR : Parcelable.Creator<ClientQuestionnaireModel> {
        override fun createFromParcel(parcel: Parcel): ClientQuestionnaireModel {
            return ClientQuestionnaireModel(parcel)
        }

        override fun newArray(size: Int): Array<ClientQuestionnaireModel?> {
            return arrayOfNulls(size)
        }
    }
}
