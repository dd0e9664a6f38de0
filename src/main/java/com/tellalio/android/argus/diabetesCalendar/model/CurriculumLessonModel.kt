/*
 * A single curriculum lesson, filled by Jackson through the no-argument constructor and the
 * @JsonProperty fields; unknown JSON keys are ignored. It is Parcelable, so it can be passed
 * between Android components. Completion is derived only from completedTimeStamp.
 */
package com.tellalio.android.argus.diabetesCalendar.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Diabetes curriculum model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CurriculumLessonModel() : Parcelable {
    /**
     * Lesson id field
     */
    @JsonProperty("lesson_id")
    var lessonId = ""

    /**
     * Week from curriculum
     */
    @JsonProperty("week")
    var week = 0

    /**
     * Day from curriculum
     */
    @JsonProperty("day")
    var day = 0

    /**
     * Lesson title
     */
    @JsonProperty("title")
    var title = ""

    /**
     * Lesson number for the day
     */
    @JsonProperty("lesson")
    var lesson = 0

    /**
     * Pages for this lesson
     */
    @JsonProperty("pages")
    var pages = 0

    /**
     * Link for this curriculum item
     */
    @JsonProperty("link")
    var link = ""

    /**
     * Folder for this curriculum
     */
    @JsonProperty("folder")
    var folder = ""

    /**
     * Day for this curriculum
     */
    @JsonProperty("scheduled_day")
    var scheduledDay = 0L

    /**
     * Remote lesson id
     */
    @JsonProperty("remoteid")
    var remoteid: String? = null

    /**
     * Lesson completion timestamp, null while the lesson is not completed
     */
    @JsonProperty("completed_timestamp")
    var completedTimeStamp: Long? = null

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any added or reordered field
     * must change in both places, or every later value shifts. The !! on strings holds because
     * those fields are non-null and written as such.
     */
    constructor(parcel: Parcel) : this() {
        lessonId = parcel.readString()!!
        week = parcel.readInt()
        day = parcel.readInt()
        title = parcel.readString()!!
        lesson = parcel.readInt()
        pages = parcel.readInt()
        link = parcel.readString()!!
        folder = parcel.readString()!!
        scheduledDay = parcel.readLong()
        remoteid = parcel.readString()
        // readValue pairs with writeValue, which records the type, so a null written there comes
        // back as null through as? Long.
        completedTimeStamp = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lessonId)
        parcel.writeInt(week)
        parcel.writeInt(day)
        parcel.writeString(title)
        parcel.writeInt(lesson)
        parcel.writeInt(pages)
        parcel.writeString(link)
        parcel.writeString(folder)
        parcel.writeLong(scheduledDay)
        parcel.writeString(remoteid)
        // writeValue is used instead of writeLong because the timestamp may be null.
        parcel.writeValue(completedTimeStamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Leaves out the ids, title number, pages, link and folder.
     */
    override fun toString(): String {
        return "CurriculumLessonModel(week=$week, day=$day, title='$title', scheduledDay=$scheduledDay, completedTimeStamp=$completedTimeStamp)"
    }

    /**
     * Any non-null value counts as completed, including 0.
     */
    val isCompleted get() =  completedTimeStamp != null

    /**
     * The companion must be named CREATOR for Android to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CurriculumLessonModel> {
        override fun createFromParcel(parcel: Parcel): CurriculumLessonModel {
            return CurriculumLessonModel(parcel)
        }

        override fun newArray(size: Int): Array<CurriculumLessonModel?> {
            return arrayOfNulls(size)
        }
    }
}
