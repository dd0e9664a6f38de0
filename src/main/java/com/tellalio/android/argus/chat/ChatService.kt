package com.tellalio.android.argus.chat

import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import io.reactivex.Single

/**
 * The coaching chat of a user: its comments, posting, the unread count and the coach's off-hours
 * banner.
 */
interface ChatService {

    /** Loads the chat's comments and remembers them all as read. */
    fun getCommentsAndMarkAsRead(userId: String): Single<ChatComments>

    fun postComment(userId: String, request: ChatCommentPostRequest): Single<ChatComment>

    /** The number of comments from others not yet seen through getCommentsAndMarkAsRead. */
    fun getUnreadCommentsCount(userId: String): Single<Int>

    fun getCoachBanner(): Single<CoachOffHoursBannerApiModel>

    fun shouldBannerBeVisible(model: CoachOffHoursBannerApiModel): Boolean
}
