/*
 * One chat message; its text, sender and images may be null.
 */
package com.tellalio.android.argus.api.model

data class ChatComment(
    val id: String,
    val comment: String?,
    val from: ChatCommentFrom?,
    val timestamp: Long,
    val images: List<String>?
)
