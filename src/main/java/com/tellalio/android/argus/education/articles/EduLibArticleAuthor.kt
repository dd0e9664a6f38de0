/*
 * A parcelable author record for articles, with a filter that picks authors by id.
 */
package com.tellalio.android.argus.education.articles

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EduLibArticleAuthor(
    val id: String?,
    val name: String,
    val bio: String,
    val imageUrl: String?,
    ): Parcelable{

    companion object {
        fun List<EduLibArticleAuthor>.getAllById(ids: List<String>): List<EduLibArticleAuthor> {
            // Keeps authors whose id is in ids, in this list's order; null ids never match, and
            // duplicate ids add nothing.
            return mapNotNull {
                when (ids.contains(it.id)){
                    true -> it
                    false -> null
                }
            }
        }
    }
}
