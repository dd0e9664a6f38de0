/*
 * Holds one course as parsed by Gson from snake_case JSON keys: name, description, title color,
 * production and premium flags, and two image lists.
 */
package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class EduLibApiCourse(
        val id: String?,
        @SerializedName("course_name") val name: String?,
        @SerializedName("course_description") val description: String?,
        @SerializedName("title_text_color") val titleColor: String? = "#000000",
        @SerializedName("production") val isProduction: Boolean? = false,
        @SerializedName("category_image") val categoryImages: List<EduLibApiImage>? = ArrayList(),
        @SerializedName("course_overview_image") val overviewImages: List<EduLibApiImage>? = ArrayList(),
        @SerializedName("articles") val articleIds: List<String>? = ArrayList(),
        @SerializedName("premium") val isPremium: Boolean? = false
)
