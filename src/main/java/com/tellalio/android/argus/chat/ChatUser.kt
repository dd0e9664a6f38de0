package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.models.IUser

/**
 * A chat participant: its id, the name shown for it (title) and its photo URL.
 */
data class ChatUser(
    val userId: String,
    val title: String,
    val photo: String? = null
) : IUser {

    val userName: String
        get() = title

    override fun getId(): String = userId

    override fun getName(): String = title

    override fun getAvatar(): String? = photo
}
