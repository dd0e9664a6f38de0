package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesListAdapter

/**
 * Remembers the messages it was given by id, so a periodic reload can upsert only the new or
 * edited ones.
 */
class CustomMessagesListAdapter<MESSAGE : IMessage>(
    senderId: String,
    holders: MessageHolders,
    imageLoader: ImageLoader
) : MessagesListAdapter<MESSAGE>(senderId, holders, imageLoader) {

    private val shown = HashMap<String, MESSAGE>()

    /** True for a message not shown yet or shown with other contents. */
    fun shouldUpdate(message: MESSAGE): Boolean = shown[message.id] != message

    override fun addToStart(message: MESSAGE, scroll: Boolean) {
        shown[message.id] = message
        super.addToStart(message, scroll)
    }

    override fun addToEnd(messages: List<MESSAGE>, reverse: Boolean) {
        messages.forEach { shown[it.id] = it }
        super.addToEnd(messages, reverse)
    }

    override fun upsert(message: MESSAGE) {
        shown[message.id] = message
        super.upsert(message)
    }
}
