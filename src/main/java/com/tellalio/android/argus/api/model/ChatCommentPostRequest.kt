/*
 * The body for posting a comment; images default to empty.
 */
package com.tellalio.android.argus.api.model

data class ChatCommentPostRequest(
    val comment: String,
    val images: List<String> = emptyList()
)
