/*
 * Holds a user's curriculum id, lessons and start timestamp, filled from JSON by Jackson through
 * the snake_case property names and passed between Android components as a Parcelable; only the id
 * and the timestamp are written to and read from the parcel.
 */
package com.tellalio.android.argus.diabetesCalendar.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UserCurriculumModel() : Parcelable {

    @JsonProperty("curriculum_id")
    var curriculumId: String = ""

    @JsonProperty("lessons")
    var lessons: List<CurriculumLessonModel> = arrayListOf()

    @JsonProperty("start_timestamp")
    var startTimestamp: Long? = null

    /**
     * Must read in the same order writeToParcel writes: the id first, then the boxed timestamp,
     * which may be null.
     */
    constructor(parcel: Parcel) : this() {
        curriculumId = parcel.readString()!!
        startTimestamp = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(curriculumId)
        parcel.writeValue(startTimestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserCurriculumModel> {
        override fun createFromParcel(parcel: Parcel): UserCurriculumModel {
            return UserCurriculumModel(parcel)
        }

        override fun newArray(size: Int): Array<UserCurriculumModel?> {
            return arrayOfNulls(size)
        }
    }
}
