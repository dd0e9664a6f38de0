package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.models.IMessage
import java.util.Date

/**
 * One chat message: its text or its image URL, the participant who sent it and when.
 */
data class ChatCommentItem(
    private val commentId: String,
    private val comment: String,
    private val sender: ChatUser,
    val createdAt: Date,
    val image: String? = null
) : IMessage {

    val isImageComment: Boolean
        get() = image != null

    override fun getId(): String = commentId

    override fun getText(): String = comment

    override fun getUser(): ChatUser = sender
}
