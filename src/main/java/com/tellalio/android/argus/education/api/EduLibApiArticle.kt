/*
 * Gson model of one library article as the API sends it, with its JSON keys mapped through
 * SerializedName.
 */
package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

/**
 * authorIds holds author id strings rather than nested author records. The list fields stay
 * nullable because Gson can leave them null when a key is absent.
 */
data class EduLibApiArticle(

	val id: String?,

	@SerializedName("article_name")
	val name: String?,

	@SerializedName("article_body")
	val body: String?,

	@SerializedName("article_hero_image")
	val heroImages: List<EduLibApiImage>? = ArrayList(),

	@SerializedName("article_thumbnail")
	val thumbnails: List<EduLibApiImage>? = ArrayList(),

	@SerializedName("article_category_image")
	val categoryImages: List<EduLibApiImage>? = ArrayList(),

	@SerializedName("author")
	val authorIds: List<String>? = ArrayList(),

	@SerializedName("Tags")
	val tags: List<String>? = ArrayList()
)
