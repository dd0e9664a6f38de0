/*
 * Comments come from the coaching chat API. getCommentsAndMarkAsRead stores the ids of the fetched
 * comments as the read set. getUnreadCommentsCount fetches again and counts comments outside that
 * set that the user did not send. The banner comes from a small Retrofit interface declared here,
 * and its visibility is judged against an injectable clock.
 */
package com.tellalio.android.argus.chat

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.CoachingChatApi
import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import io.reactivex.Single
import retrofit2.http.GET
import java.util.Calendar

/**
 * Read comments are remembered by id in the shared preferences, so the count survives restarts.
 */
class ChatServiceImpl(
    private val chatApi: CoachingChatApi = ApiProvider.COACHING_CHAT_API,
    private val bannerApi: CoachBannerApi = ApiProvider.retrofit.create(CoachBannerApi::class.java),
    private val clock: () -> Calendar = { Calendar.getInstance() }
) : ChatService {

    interface CoachBannerApi {
        @GET("/v2/coaching/banner")
        fun getCoachBanner(): Single<CoachOffHoursBannerApiModel>
    }

    // The stored set is replaced with the ids of this fetch, not merged, and only when the request
    // succeeds.
    override fun getCommentsAndMarkAsRead(userId: String): Single<ChatComments> =
        chatApi.getComments(userId).doOnSuccess { comments ->
            SharedPreferencesHelper.Chat.setCommentIds(comments.comments.map { it.id }.toHashSet())
        }

    override fun postComment(userId: String, request: ChatCommentPostRequest): Single<ChatComment> =
        chatApi.postComment(userId, request)

    override fun getUnreadCommentsCount(userId: String): Single<Int> =
        chatApi.getComments(userId).map { comments ->
            val readIds = SharedPreferencesHelper.Chat.getCommentIds()
            // Example: five comments, two from the user and one other already read, give a count
            // of 2.
            comments.comments.count { it.from?.id != userId && it.id !in readIds }
        }

    override fun getCoachBanner(): Single<CoachOffHoursBannerApiModel> = bannerApi.getCoachBanner()

    /**
     * Shown when enabled and the current hour is outside the working hours. Hours that wrap past
     * midnight (start after end) are allowed; missing hours never show the banner.
     */
    override fun shouldBannerBeVisible(model: CoachOffHoursBannerApiModel): Boolean {
        val start = model.workingHoursStart ?: return false
        val end = model.workingHoursEnd ?: return false
        // A null enabled counts as disabled.
        if (model.enabled != true) return false
        val hour = clock().get(Calendar.HOUR_OF_DAY)
        // With 9 and 17, hour 17 is off-hours; with 22 and 6, hour 23 is working and hour 7 is
        // not; with equal start and end the range is empty, so every hour is off-hours.
        val working = if (start <= end) hour in start until end else hour >= start || hour < end
        return !working
    }
}
