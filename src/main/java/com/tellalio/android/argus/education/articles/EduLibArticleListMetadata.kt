/*
 * Bundles a topic's header data with its articles as a hand-written Parcelable so it can travel as
 * an intent extra. writeToParcel and createFromParcel must keep the same order: title, colour,
 * description, image, article count, and then each article through its own writeToParcel and
 * EduLibArticle.createFromParcel.
 */
package com.tellalio.android.argus.education.articles

import android.os.Parcel
import android.os.Parcelable

class EduLibArticleListMetadata(
    val title: String,
    val titleColor: Int,
    val description: String,
    val image: String,
    val articles: List<EduLibArticle>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(titleColor)
        dest.writeString(description)
        dest.writeString(image)
        // The count is written first so the reader knows how many article records follow; three
        // articles give the int 3 and then three records.
        dest.writeInt(articles.size)
        articles.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<EduLibArticleListMetadata> {
        override fun createFromParcel(parcel: Parcel): EduLibArticleListMetadata {
            val title = parcel.readString()
            val titleColor = parcel.readInt()
            val description = parcel.readString()
            val image = parcel.readString()
            val articlesSize = parcel.readInt()
            val articles = mutableListOf<EduLibArticle>()
            repeat(articlesSize){
                articles.add(EduLibArticle.createFromParcel(parcel))
            }

            // If any string reads back as null, the !! operators throw instead of building the
            // object.
            return EduLibArticleListMetadata(
                title!!,
                titleColor,
                description!!,
                image!!,
                articles
            )
        }

        override fun newArray(size: Int): Array<EduLibArticleListMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
