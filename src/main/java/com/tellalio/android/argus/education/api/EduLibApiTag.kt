/*
 * Holds one tag as parsed by Gson, with its name, a course title and title color, and course
 * images.
 */
package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class EduLibApiTag(
        val items: List<EduLibApiTag> = ArrayList(),
        @SerializedName("course_image") val courseImages: List<EduLibApiImage>? = ArrayList(),
        @SerializedName("course_title") val courseTitle: String?,
        @SerializedName("course_title_color") val courseTitleColor: String?,
        val id: String?,
        @SerializedName("tag_name") val name: String?
)
