package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import com.tellalio.android.argus.api.model.ChatFriends
import com.tellalio.android.argus.api.model.CoachingDetail
import com.tellalio.android.argus.api.model.CoachingDetails
import com.tellalio.android.argus.api.model.UpdateCoachingStatusRequest

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Paths with a leading slash resolve from the host root. Chat paths put "coaching_" before the
 * user ID, so userId "42" gives /v2/chat/coaching_42/comments.
 */
interface CoachingChatApi {

    /**
     * Returns every coaching record visible to the session, unlike getCoachingDetail, which
     * returns one.
     */
    @GET("/v2/coaching")
    fun getCoachingDetails(): Single<CoachingDetails>

    /**
     * "me" is a fixed path segment here, not a user ID.
     */
    @GET("/v2/coaching/me")
    fun getCoachingDetail(): Single<CoachingDetail>

    /**
     * Gets the coaching detail of the user with identifier userId.
     */
    @GET("/v2/coaching/{userID}")
    fun getCoachingDetail(@Path("userID") userId: String): Single<CoachingDetail>

    /**
     * @param userId user ID; the chat is addressed as "coaching_" followed by it
     */
    @GET("/v2/chat/coaching_{userID}/comments")
    fun getComments(@Path("userID") userId: String): Single<ChatComments>

    /**
     * @param userId user ID; the chat is addressed as "coaching_" followed by it
     * @param comment the comment
     */
    @POST("/v2/chat/coaching_{userID}/comments")
    fun postComment(@Path("userID") userId: String, @Body comment: ChatCommentPostRequest): Single<ChatComment>

    @GET("/v2/friends")
    fun getFriends(): Single<ChatFriends>

    /**
     * Changes the status of the coaching.
     *
     * @param userId user ID of the coaching
     * @param request request that contains info about the status to
     * change to.
     */
    @PUT("/v2/coaching/{userID}")
    fun updateCoachingDetail(@Path("userID") userId: String,
                             @Body request: UpdateCoachingStatusRequest): Completable
}
