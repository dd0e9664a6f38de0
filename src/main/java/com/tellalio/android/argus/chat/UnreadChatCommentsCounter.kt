package com.tellalio.android.argus.chat

/**
 * Shows the number of coach comments the user has not read yet; an empty text when there is none.
 */
interface UnreadChatCommentsCounter {
    fun setUnreadChatCommentsCount(count: String)
}
