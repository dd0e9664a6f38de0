package com.tellalio.android.argus.education.articles

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes

/**
 * One library article with its author and tags. Equality (saved-article sets) compares every field.
 * Parcelled by hand: createFromParcel reads the fields in the order writeToParcel writes them, so
 * courses and article lists can write their articles inline.
 */
data class EduLibArticle(
    val id: String?,
    val title: String,
    val content: String,
    val featuredImageURL: String?,
    val author: EduLibArticleAuthor,
    val contentParsesFaulty: String,
    val estimatedReadingTimeInMinutes: Int,
    val tags: List<EduLibTag>
) : Parcelable {

    val imageUrl: String?
        get() = featuredImageURL

    /** Colour resource of the title in article lists; null keeps the row's own colour. */
    @Transient
    private var titleColorRes: Int? = null

    val textColor: Int?
        get() = titleColorRes

    fun setTextColor(@ColorRes color: Int) {
        titleColorRes = color
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(featuredImageURL)
        dest.writeParcelable(author, flags)
        dest.writeString(contentParsesFaulty)
        dest.writeInt(estimatedReadingTimeInMinutes)
        dest.writeList(tags)
    }

    companion object CREATOR : Parcelable.Creator<EduLibArticle> {
        override fun createFromParcel(parcel: Parcel): EduLibArticle {
            val id = parcel.readString()
            val title = parcel.readString()!!
            val content = parcel.readString()!!
            val image = parcel.readString()
            val author = parcel.readParcelable<EduLibArticleAuthor>(EduLibArticleAuthor::class.java.classLoader)!!
            val contentParsesFaulty = parcel.readString()!!
            val readingTime = parcel.readInt()
            @Suppress("UNCHECKED_CAST")
            val tags = parcel.readArrayList(EduLibTag::class.java.classLoader) as List<EduLibTag>
            return EduLibArticle(id, title, content, image, author, contentParsesFaulty, readingTime, tags)
        }

        override fun newArray(size: Int): Array<EduLibArticle?> = arrayOfNulls(size)

        /** Keeps the order of articles; articles with a null id never match. */
        fun getAllById(articles: List<EduLibArticle>, ids: List<String>): List<EduLibArticle> =
            articles.filter { ids.contains(it.id) }

        /** The articles carrying the tag (tags match as EduLibTag.equals decides). */
        fun getAllByTag(articles: List<EduLibArticle>, tag: EduLibTag): List<EduLibArticle> =
            articles.filter { it.tags.contains(tag) }
    }
}
