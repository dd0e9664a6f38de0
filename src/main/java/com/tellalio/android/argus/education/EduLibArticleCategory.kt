/*
 * A titled group of courses that can travel in a Parcel. writeToParcel writes the title, the
 * course count, then each course, and CREATOR reads them back in that exact order, so both sides
 * must change together.
 */
package com.tellalio.android.argus.education

import android.os.Parcel
import android.os.Parcelable

data class EduLibArticleCategory(
    val title: String,
    val courses: List<EduLibCourse>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(title)
        writeInt(courses.size)
        courses.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<EduLibArticleCategory> {
        /**
         * readString()!! throws if the parcel held a null title.
         */
        override fun createFromParcel(parcel: Parcel): EduLibArticleCategory = with(parcel) {
            EduLibArticleCategory(
                readString()!!,
                (0 until readInt()).map { EduLibCourse.CREATOR.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int): Array<EduLibArticleCategory?> = arrayOfNulls(size)
    }
}
