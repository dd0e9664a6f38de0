package com.tellalio.android.argus.education.articles

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EduLibTag(
    val id: String?, val name: String?, val courseTitle: String, val courseTitleColor: Int,
    val imageUrl: String?
) : Parcelable {

    // Tags match when their names are equal, ignoring case
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EduLibTag
        // A null name matches only another null name.
        return name.equals(other.name, true)
    }

    override fun hashCode(): Int {
        return name?.fold(0) { h, c -> 31 * h + Character.toLowerCase(Character.toUpperCase(c)).hashCode() } ?: 0
    }
}
