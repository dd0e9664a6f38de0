package com.tellalio.android.argus.chat

import android.view.View
import com.stfalcon.chatkit.messages.MessageHolders

/**
 * A message of the user: its text, or its image when it carries one.
 */
class CustomOutcomingMessageHolder(itemView: View, payload: Any?) :
    MessageHolders.OutcomingTextMessageViewHolder<ChatCommentItem>(itemView, payload) {

    override fun onBind(message: ChatCommentItem) {
        super.onBind(message)
        bindImage(itemView, text, imageLoader, message)
    }
}
