package com.tellalio.android.argus.chat

import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatComments
import java.util.Date

/**
 * Turns server comments into chat messages, resolving each sender among the known participants.
 */
interface ChatCommentItemMapper {

    fun map(comments: ChatComments): List<ChatCommentItem>

    fun map(comment: ChatComment): ChatCommentItem

    class Default(private val users: Set<ChatUser>) : ChatCommentItemMapper {

        override fun map(comments: ChatComments): List<ChatCommentItem> = comments.comments.map { map(it) }

        /**
         * A sender missing from the participants becomes an unnamed one with the sender's id. A
         * comment with images shows its first image.
         */
        override fun map(comment: ChatComment): ChatCommentItem {
            val senderId = comment.from?.id.orEmpty()
            val sender = users.firstOrNull { it.userId == senderId }
                ?: ChatUser(senderId, comment.from?.name.orEmpty())
            return ChatCommentItem(
                comment.id,
                comment.comment.orEmpty(),
                sender,
                Date(comment.timestamp),
                comment.images?.firstOrNull()
            )
        }
    }
}
