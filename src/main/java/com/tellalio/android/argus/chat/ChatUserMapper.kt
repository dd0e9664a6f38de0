package com.tellalio.android.argus.chat

import com.tellalio.android.argus.api.model.ChatCommentFrom
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile

/**
 * Builds chat participants from the signed-in profile, the coach and comment senders.
 */
class ChatUserMapper {

    fun map(profile: UserProfile): ChatUser =
        ChatUser(profile.id.orEmpty(), profile.firstName ?: profile.name.orEmpty(), profile.picture)

    fun map(user: User): ChatUser =
        ChatUser(user.id.orEmpty(), user.firstName ?: user.name.orEmpty(), user.pictureUri?.toString())

    /** One participant per distinct sender; comments without a sender are skipped. */
    fun map(senders: List<ChatCommentFrom?>): Set<ChatUser> =
        senders.filterNotNull().map { ChatUser(it.id, it.name.orEmpty()) }.toSet()
}
