package com.tellalio.android.argus.api.model

/**
 * Object representing a response from uploading a photo.
 */
data class PhotoUploadResponse(
    val id: String? = null,
    val href: String? = null
)
