/*
 * Provides coaching state and actions as RxJava streams: premium and questionnaire checks,
 * chat-button visibility, coaching detail lookups and updates, fetching the coach, and building a
 * checkout link. Default combines an assets service, a location service, a user profile
 * repository, a questionnaire service and one coaching chat API that every instance shares. Most
 * calls pass straight through to one of these. determineIsChatButtonVisible zips three checks into
 * one flag. getCoach chains a detail lookup into a callback-based user request. createCheckoutUrl
 * adds query parameters to a Uri the caller supplies, using the current user.
 */
package com.tellalio.android.argus.coaching

import android.net.Uri
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.CoachingChatApi
import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.CoachingDetail
import com.tellalio.android.argus.api.model.CoachingDetails
import com.tellalio.android.argus.api.model.UpdateCoachingStatusRequest
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.UserRequest
import com.tellalio.android.argus.apiAssets.ApiAssetsService
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireService
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireServiceImpl
import com.tellalio.android.argus.service.LocationService
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.functions.Function3
import java.net.URLDecoder

interface CoachingService {

    fun determineHasCoachingPremium(): Single<Boolean>

    fun determineIsQuestionnaireCompleted(): Single<Boolean>

    fun determineIsChatButtonVisible(): Single<Boolean>

    fun getCoachingDetail() : Single<CoachingDetail>

    fun getCoachingDetails(): Single<CoachingDetails>

    fun getCoachingDetail(userId: String) : Single<CoachingDetail>

    fun getCoach() : Single<User>

    fun updateCoachingDetail(userId: String, request: UpdateCoachingStatusRequest): Completable

    fun createCheckoutUrl(existingUri: Uri): Single<Uri>

    /**
     * Callers can replace both constructor collaborators, while the repository and questionnaire
     * service are always created inside the class.
     */
    class Default(
            private val assetsService: ApiAssetsService = ApiAssetsService.Default(),
            private val locationService: LocationService = LocationService.Default()
    ) : CoachingService {

        private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()

        private val clientQuestionnaireService: ClientQuestionnaireService = ClientQuestionnaireServiceImpl()

        override fun determineHasCoachingPremium(): Single<Boolean> =
                assetsService.determineHasCoachingPremium()

        override fun determineIsQuestionnaireCompleted(): Single<Boolean> {
            // Emits what the questionnaire model reports as isCompleted, and any error from
            // fetching the questionnaire passes through unchanged.
            return clientQuestionnaireService.getClientQuestionnaire().map(ClientQuestionnaireModel::isCompleted)
        }


        override fun determineIsChatButtonVisible(): Single<Boolean> {
            // Waits for all three checks and fails if any of them fails. Premium alone is enough:
            // country true, bubble false and premium true gives true. Without premium, both the
            // country match and the bubble flag must be true.
            return Single.zip(determineIsAvailableInCountry(),
                    determineShouldShowChatBubble(),
                    determineHasCoachingPremium(),
                    Function3 { isAvailableInCountry: Boolean, isFabVisible: Boolean, hasCoachingPremium: Boolean ->
                        (isAvailableInCountry && isFabVisible) || hasCoachingPremium
                    })
        }

        private fun determineShouldShowChatBubble(): Single<Boolean> {
            // The flag is read when this method is called, not on subscription, and Single.just
            // keeps that value, so a later change is not seen by a Single already built.
            val showChatBubble = AZB.getShowChatBubble()
            Log.d(LOG_TAG, "showChatBubble $showChatBubble")
            return Single.just(showChatBubble)
        }

        private fun determineIsAvailableInCountry(): Single<Boolean> {
            // The system code is read when this method is called, while the configured chat
            // country is read inside the publisher on each subscription.
            val systemCountryCode = locationService.getSystemCountryCode()

            return Single.fromPublisher { emitter ->
                val keyChatCountryCode = AZB.getKeyChatCountryCode()
                // Each branch emits exactly one value and then completes, which fromPublisher
                // needs in order to produce a Single.
                if (keyChatCountryCode?.value == systemCountryCode) {
                    emitter.onNext(true)
                    emitter.onComplete()
                } else {
                    emitter.onNext(false)
                    emitter.onComplete()
                }

            }

        }

        override fun getCoachingDetail(): Single<CoachingDetail> =
                coachingChatApi.getCoachingDetail()

        override fun getCoachingDetails(): Single<CoachingDetails> =
                coachingChatApi.getCoachingDetails()

        override fun getCoachingDetail(userId: String): Single<CoachingDetail> =
                coachingChatApi.getCoachingDetail(userId)

        override fun getCoach(): Single<User> {
            // Runs two requests in sequence: the coaching detail supplies coachId, and that id is
            // then fetched through the callback API. The callback is bridged into a Single whose
            // success or error mirrors it. If the first step fails, the second is skipped.
            return getCoachingDetail().flatMap { coachingDetail ->
                Single.create { emitter: SingleEmitter<User> ->
                    API.getInstance().asyncCallRequest(
                            UserRequest(coachingDetail.coachId),
                            object : API.OnAPIAsyncResponse<User> {
                                override fun onAPIRequestSuccess(request: APIRequest<User>?, response: User) {
                                    emitter.onSuccess(response)
                                }

                                override fun onAPIRequestFailure(request: APIRequest<User>?, exception: APIException) {
                                    emitter.onError(exception)
                                }
                            }
                    )
                }
            }
        }

        override fun updateCoachingDetail(userId: String, request: UpdateCoachingStatusRequest): Completable =
                coachingChatApi.updateCoachingDetail(userId, request)

        override fun createCheckoutUrl(existingUri: Uri): Single<Uri> {
            // The link is built only after the stored user profile is emitted, so a repository
            // error becomes the error of the result.
            return userRepository.user.map { user -> createCheckoutUrl(user, existingUri) }
        }

        private fun createCheckoutUrl(user: UserProfile, existingUri: Uri): Uri {
            val planId = AZB.getPlanId()
            // Appends five parameters in a fixed order after any query the Uri already has. The
            // two line-item parameters carry empty values, so the query ends with
            // lineitemname=&lineitemprice=.
            val url = existingUri.buildUpon()
                    .appendQueryParameter(CLIENT_ID_PARAMETER_NAME, "YOUR_CLIENT_ID")
                    .appendQueryParameter(USER_ID_PARAMETER_NAME, user.id)
                    .appendQueryParameter(PLAN_ID_PARAMETER_NAME, planId)
                    .appendQueryParameter(LINE_ITEM_NAME_PARAMETER_NAME, EMPTY_PARAMETER_VALUE)
                    .appendQueryParameter(LINE_ITEM_PRICE_PARAMETER_NAME, EMPTY_PARAMETER_VALUE)
                    .build()
            Log.d("DECODED_URI", "tostring " + url.toString())
            // The built string is percent-decoded three times in a row and the final text is
            // parsed back into a Uri, so encoded characters in the appended values reach the
            // result in decoded form.
            val decoded = URLDecoder.decode(url.toString(), "UTF-8")
            Log.d("DECODED_URI", decoded)
            val decoded2 = URLDecoder.decode(decoded, "UTF-8")
            Log.d("DECODED_URI", decoded2)
            val decoded3 = URLDecoder.decode(decoded2, "UTF-8")
            Log.d("DECODED_URI", decoded3)
            return Uri.parse(decoded3)
        }


        companion object {
            private const val LOG_TAG = "CoachingService"

            private const val CLIENT_ID_PARAMETER_NAME = "clientid"
            private const val USER_ID_PARAMETER_NAME = "userid"
            private const val PLAN_ID_PARAMETER_NAME = "planid"
            private const val LINE_ITEM_NAME_PARAMETER_NAME = "lineitemname"
            private const val LINE_ITEM_PRICE_PARAMETER_NAME = "lineitemprice"
            private const val EMPTY_PARAMETER_VALUE = ""

            /**
             * Kept in the companion, so every Default instance shares one API object, taken from
             * ApiProvider when the companion is first used.
             */
            private val coachingChatApi: CoachingChatApi = ApiProvider.COACHING_CHAT_API
        }
    }
}
