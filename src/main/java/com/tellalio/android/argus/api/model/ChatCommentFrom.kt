/*
 * The sender of a chat comment, with an optional name.
 */
package com.tellalio.android.argus.api.model

data class ChatCommentFrom(
    val id: String,
    val name: String?
)
