package com.tellalio.android.argus.chat

import android.view.View
import android.widget.ImageView
import com.tellalio.android.argus.R
import com.stfalcon.chatkit.messages.MessageHolders

/**
 * A coach message: its text, or its image when it carries one.
 */
class CustomIncomingMessageHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<ChatCommentItem>(itemView, payload) {

    override fun onBind(message: ChatCommentItem) {
        super.onBind(message)
        bindImage(itemView, text, imageLoader, message)
    }
}

/** Shows the image of an image comment in R.id.image instead of the text. */
internal fun bindImage(
    itemView: View,
    text: View?,
    imageLoader: com.stfalcon.chatkit.commons.ImageLoader?,
    message: ChatCommentItem
) {
    val image = itemView.findViewById<ImageView>(R.id.image)
    image.visibility = if (message.isImageComment) View.VISIBLE else View.GONE
    text?.visibility = if (message.isImageComment) View.GONE else View.VISIBLE
    if (message.isImageComment) {
        imageLoader?.loadImage(image, message.image, null)
    }
}
