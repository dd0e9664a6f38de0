/*
 * Holds one category as parsed by Gson: its id, title, the ids of its courses and articles, and
 * how its cell is displayed.
 */
package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class EduLibApiCategory(
        val id: String?,
        val title: String?,
        @SerializedName("courses") val courseIds: List<String>? = ArrayList(),
        @SerializedName("articles") val articleIds: List<String>? = ArrayList(),
        @SerializedName("cell_display_type") val displayType: EduLibApiDisplayType?
)
