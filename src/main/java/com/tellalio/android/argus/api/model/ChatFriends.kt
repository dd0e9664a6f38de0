/*
 * Wraps a list of ChatFriend entries under a single data field.
 */
package com.tellalio.android.argus.api.model

data class ChatFriends(
        val data: List<ChatFriend>
)
