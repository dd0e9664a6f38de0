/*
 * Describes one glucose question with its options and display settings. Jackson fills it from JSON
 * through the field annotations, and Android passes it between components as a Parcelable. The
 * parcel stores no field names, so writeToParcel and the parcel constructor must keep the same
 * field order.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Collections

/**
 * Only id is in the primary constructor, so the generated equals, hashCode and toString use id
 * alone and ignore every mutable property.
 */
data class GlucoseQuestion(val id: String) : Parcelable {

    var question: String = ""
    var type: String = ""
    var answerKey: String = ""
    var pickerKey: String = ""
    var dependantQuestionId: String? = null
    var placeholderText: String? = null
    var userProfile: Boolean = false
    var layout: String? = null
    var title: String? = null
    var dependantOptionIDs: List<String>? = arrayListOf()
    var serverKey: String = ""

    /**
     * Jackson reads this into a HashMap of strings. It is neither written to nor read from the
     * parcel, so a parcelled copy has it null.
     */
    @field:JsonProperty("analytics")
    @field:JsonDeserialize(`as` = HashMap::class, contentAs = String::class, keyAs = String::class)
    private var analytics: Map<String, String>? = null

    @field:JsonDeserialize(`as` = List::class, contentAs = GlucoseQuestionOption::class)
    var options: List<GlucoseQuestionOption> = arrayListOf()

    fun updateAnswerKey(updatedAnsKey: String) {
        answerKey = updatedAnsKey
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        question = parcel.readString()!!
        type = parcel.readString()!!
        answerKey = parcel.readString()!!
        // A null string leaves pickerKey at its empty default instead of failing like the reads
        // above.
        parcel.readString()?.let { pickerKey = it }
        dependantQuestionId = parcel.readString()
        placeholderText = parcel.readString()
        // Matches writeValue below, which stores the Boolean boxed with a type tag.
        userProfile = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        layout = parcel.readString()
        title = parcel.readString()
        // Returns null when a null list was written, so dependantOptionIDs can come back null.
        dependantOptionIDs = parcel.createStringArrayList()
        parcel.readString()?.let { serverKey = it }
        val readOptions = ParcelHelper.readParcelableList<GlucoseQuestionOption>(parcel, GlucoseQuestionOption::class.java.classLoader)
        // Wraps the list that was read as read-only, and falls back to an empty list when none is
        // returned.
        options = if (readOptions != null) Collections.unmodifiableList(readOptions) else emptyList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(question)
        parcel.writeString(type)
        parcel.writeString(answerKey)
        parcel.writeString(pickerKey)
        parcel.writeString(dependantQuestionId)
        parcel.writeString(placeholderText)
        parcel.writeValue(userProfile)
        parcel.writeString(layout)
        parcel.writeString(title)
        parcel.writeStringList(dependantOptionIDs)
        parcel.writeString(serverKey)
        ParcelHelper.writeParcelableList(parcel, options, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GlucoseQuestion> {
        override fun createFromParcel(parcel: Parcel): GlucoseQuestion {
            return GlucoseQuestion(parcel)
        }

        override fun newArray(size: Int): Array<GlucoseQuestion?> {
            return arrayOfNulls(size)
        }
    }
}
