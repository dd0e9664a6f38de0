/*
 * Gson model of one library author: its id, name, bio and image list.
 */
package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

data class EduLibApiAuthor(

	val id: String,

	@SerializedName("author_name")
	val name: String?,

	@SerializedName("bio")
	val bio: String?,

	@SerializedName("author_image")
	val images: List<EduLibApiImage>? = ArrayList()
)
