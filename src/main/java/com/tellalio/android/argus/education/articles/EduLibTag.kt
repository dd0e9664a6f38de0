package com.tellalio.android.argus.education.articles

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EduLibTag(
    val id: String?, val name: String?, val courseTitle: String, val courseTitleColor: Int,
    val imageUrl: String?
) : Parcelable {

    // Tags match when this name contains the other's name, ignoring case
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EduLibTag
        // A null or empty other name matches any non-null name. A null own name matches only
        // another null name.
        return if (name?.contains(other.name ?: "", true) == true) true else this.name == other.name
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }
}
