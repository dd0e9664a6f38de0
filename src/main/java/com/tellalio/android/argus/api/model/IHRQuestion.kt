/*
 * Describes one questionnaire question, filled by Jackson through its mutable properties and
 * passed between components as a Parcelable. The Parcel constructor must read values in exactly
 * the order writeToParcel writes them: id, question, type, answerKey, dependantQuestionId, title,
 * dependantOptionIDs, then options. Changing either side without the other shifts every later
 * field. The analytics map is never parceled, so a restored question has analytics set to null.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

/**
 * Only id is in the primary constructor, so the generated equals, hashCode and copy use id alone:
 * two questions with the same id are equal even if their answerKey or options differ.
 */
data class IHRQuestion(
    val id: String
) : Parcelable {
    var question: String = ""
    var type: String = ""
    var answerKey: String = ""
    var dependantQuestionId: String? = null
    var title: String? = null
    /**
     * Nullable even though it starts as an empty list, because createStringArrayList returns null
     * when a null list was written.
     */
    var dependantOptionIDs: List<String>? = ArrayList()

    @JsonDeserialize(`as` = List::class, contentAs = GlucoseQuestionOption::class)
    var options: List<GlucoseQuestionOption> = ArrayList()

    @JsonProperty("analytics")
    @JsonDeserialize(`as` = HashMap::class, contentAs = String::class, keyAs = String::class)
    private var analytics: Map<String, String?>? = null

    fun updateAnswerKey(updatedAnsKey: String) {
        answerKey = updatedAnsKey
    }

    /**
     * The non-null fields are always written as non-null strings, so the !! reads succeed for
     * Parcels produced by writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        question = parcel.readString()!!
        type = parcel.readString()!!
        answerKey = parcel.readString()!!
        dependantQuestionId = parcel.readString()
        title = parcel.readString()
        dependantOptionIDs = parcel.createStringArrayList()
        // Restored options are wrapped as an unmodifiable list, and an empty list is used when the
        // helper returns null.
        options = ParcelHelper.readParcelableList<GlucoseQuestionOption>(
            parcel,
            GlucoseQuestionOption::class.java.classLoader
        )?.let { Collections.unmodifiableList(it) } ?: emptyList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(question)
        parcel.writeString(type)
        parcel.writeString(answerKey)
        parcel.writeString(dependantQuestionId)
        parcel.writeString(title)
        parcel.writeStringList(dependantOptionIDs)
        ParcelHelper.writeParcelableList(parcel, options, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This is the only place the private analytics map is exposed, and it shows up here as text
     * only.
     */
    override fun toString(): String {
        return "IHRQuestion(id='$id', question='$question', type='$type', answerKey='$answerKey', dependantQuestionId=$dependantQuestionId, title=$title, dependantOptionIDs=$dependantOptionIDs, analytics=$analytics, options=$options)"
    }


    companion object CREATOR : Parcelable.Creator<IHRQuestion> {
        override fun createFromParcel(parcel: Parcel): IHRQuestion {
            return IHRQuestion(parcel)
        }

        override fun newArray(size: Int): Array<IHRQuestion?> {
            return arrayOfNulls(size)
        }
    }
}
