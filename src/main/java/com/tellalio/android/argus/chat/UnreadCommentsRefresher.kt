package com.tellalio.android.argus.chat

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.disposables.Disposable

/**
 * Asks the chat service how many comments of the user's coaching chat are unread and hands the
 * count to the counter.
 */
class UnreadCommentsRefresher(
    private val chatService: ChatService,
    private val counter: UnreadChatCommentsCounter?
) {

    /**
     * Returns null (nothing started) without a counter or a signed-in profile.
     */
    fun refresh(profile: UserProfile?): Disposable? {
        val userId = profile?.id
        if (counter == null || userId.isNullOrEmpty()) {
            return null
        }
        return chatService.getUnreadCommentsCount(userId)
            .ioSingle()
            .subscribe({ count ->
                counter.setUnreadChatCommentsCount(if (count > 0) count.toString() else "")
            }, logOnError)
    }
}
