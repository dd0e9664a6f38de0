/*
 * Holds one course of education articles as a Parcelable, so it can be passed in a Parcel such as
 * an Intent extra or a Bundle. writeToParcel and Creator.createFromParcel form a pair: the creator
 * reads the fields back in exactly the order they were written. The article list is stored as a
 * count followed by each article written inline. A companion extension picks courses out of a list
 * by id.
 */
package com.tellalio.android.argus.education

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import com.tellalio.android.argus.education.articles.EduLibArticle
import java.util.ArrayList

data class EduLibCourse(
    val id: String?,
    val title: String,
    @ColorInt val titleColor: Int,
    val description: String,
    val image: String?,
    val articles: List<EduLibArticle>,
    val isPremium: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the parcel format, so any change must be made in
     * Creator.createFromParcel too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeInt(titleColor)

        dest.writeString(description)
        dest.writeString(image)

        val articleListSize = articles.size
        // The count goes first so the reader knows how many inline articles follow; each article
        // is written directly, with no type tag.
        dest.writeInt(articleListSize)
        for (article in articles) {
            article.writeToParcel(dest, flags)
        }
        dest.writeInt(if (isPremium) 1 else 0)
    }

    class Creator : Parcelable.Creator<EduLibCourse> {
        override fun createFromParcel(source: Parcel): EduLibCourse {
            val id: String? = source.readString()
            // title and description were written as non-null values, so !! only fails on a parcel
            // that writeToParcel did not produce.
            val title: String = source.readString()!!
            @ColorInt val titleColor: Int = source.readInt()

            val description: String = source.readString()!!
            val image: String? = source.readString()

            val articleListSize : Int = source.readInt()
            val articleList = ArrayList<EduLibArticle>(articleListSize)
            for (i in 0 until articleListSize) {
                articleList.add(EduLibArticle.CREATOR.createFromParcel(source))
            }
            val isPremium: Boolean = source.readInt() != 0

            return EduLibCourse(id, title, titleColor, description, image, articleList, isPremium)
        }

        override fun newArray(size: Int): Array<EduLibCourse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EduLibCourse> = Creator()

        /**
         * Keeps the receiver's order. For example, courses [A id "1", B id null, C id "3"] with
         * ids ["3", "1"] give [A, C], and a null id never matches.
         */
        fun List<EduLibCourse>.getAllById(ids: List<String>): List<EduLibCourse> {
            return filterTo(ArrayList()) { item: EduLibCourse -> ids.contains(item.id) }
        }
    }

}
