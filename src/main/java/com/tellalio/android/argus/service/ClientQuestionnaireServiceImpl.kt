/*
 * Wraps the callback-based API singleton in RxJava Singles for saving and reading the client
 * questionnaire. postPutClientQuestionnaire chooses POST or PUT from the profile's
 * chatCoachQuestionnaireId, writes the id from the response back onto the profile and passes the
 * profile to TestProfileRepositoryImpl.updateUser, so the shared profile object steers the next
 * save. getHealthRecordsClientQuestionnaires turns the response's "data" list into model objects,
 * and getClientQuestionnaire delegates to the companion's ClientQuestionnaireApi. Each callback
 * path ends the Single with onSuccess or onError and logs failures under SignInHandler.LOG_TAG.
 */
package com.tellalio.android.argus.service

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.ClientQuestionnaireApi
import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.GetClientQuestionnaireRequest
import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SignInHandler
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.client_questionnaire.UpdateClientQuestionnaireRequest
import com.tellalio.android.argus.utils.Log
import io.reactivex.Single

class ClientQuestionnaireServiceImpl : ClientQuestionnaireService {
    /**
     * Single.create runs this block on every subscription, so nothing is sent until subscribe and
     * each subscriber triggers its own request. Server-side outcomes arrive as a
     * ClientQuestionnaireServiceResponse, while request failures and parsing exceptions arrive as
     * onError.
     */
    override fun postPutClientQuestionnaire(
        userprofile: UserProfile,
        responseData: Map<String, Any>
    ): Single<ClientQuestionnaireServiceResponse> =
        Single.create { subscriber ->
            // No stored questionnaire id yet: create it with POST, otherwise update it with PUT
            if (userprofile.chatCoachQuestionnaireId == null) {
                // Written fully qualified so it names the API class rather than the companion
                // property API declared below, which would otherwise take that name in an
                // expression.
                com.tellalio.android.argus.api.API.getInstance().asyncCallRequest(
                    UpdateClientQuestionnaireRequest("POST", responseData),
                    object : API.OnAPIAsyncResponse<HashMap<String, Any>> {
                        override fun onAPIRequestSuccess(
                            request: APIRequest<HashMap<String, Any>>,
                            response: HashMap<String, Any>
                        ) {
                            try {
                                // Storing the returned id sends later calls down the PUT branch. A
                                // missing "id" is stored as null, so later calls still use POST.
                                userprofile.chatCoachQuestionnaireId = response["id"]?.toString()
                                // The id is already set on userprofile at this point; if
                                // updateUser throws, the catch reports onError and onSuccess is
                                // skipped.
                                TestProfileRepositoryImpl.updateUser(userprofile)
                                subscriber.onSuccess(ClientQuestionnaireServiceResponse(true, "Data Saved"))
                            } catch (e: Exception) {
                                Log.e(
                                    SignInHandler.LOG_TAG,
                                    "Exception while updating success response of Client Questionnaire ",
                                    e
                                )
                                subscriber.onError(e)
                            }
                        }

                        // Request-level failures are passed through unchanged as the Single's
                        // error.
                        override fun onAPIRequestFailure(
                            request: APIRequest<HashMap<String, Any>>,
                            exception: APIException
                        ) {
                            Log.e(
                                SignInHandler.LOG_TAG,
                                "Exception in failure response while updating data of Client Questionnaire ",
                                exception
                            )
                            subscriber.onError(exception)
                        }
                    }
                )
            } else {
                // PUT sends the stored id along with the unchanged responseData.
                com.tellalio.android.argus.api.API.getInstance().asyncCallRequest(
                    UpdateClientQuestionnaireRequest("PUT", responseData, userprofile.chatCoachQuestionnaireId),
                    object : API.OnAPIAsyncResponse<HashMap<String, Any>> {

                        override fun onAPIRequestSuccess(
                            request: APIRequest<HashMap<String, Any>>,
                            response: HashMap<String, Any>
                        ) {
                            try {
                                // A body with an "error" key still completes normally, with
                                // success false and reason "Error", so callers must check success
                                // instead of relying on onError.
                                if (response.containsKey("error")) {
                                    subscriber.onSuccess(ClientQuestionnaireServiceResponse(false, "Error"))
                                    return
                                }

                                // The cast checks only for ArrayList, not the element type, so a
                                // missing or non-list "data" throws here and bad elements throw on
                                // first use; the catch turns either into onError.
                                val data = response["data"] as ArrayList<HashMap<String, Any>>

                                // Only the first element's id is kept, and an empty list throws
                                // IndexOutOfBoundsException into the catch. toString on a missing
                                // id gives the text "null", which is non-null, so later calls stay
                                // on PUT.
                                userprofile.chatCoachQuestionnaireId = data[0]["id"].toString()
                                TestProfileRepositoryImpl.updateUser(userprofile)

                                subscriber.onSuccess(ClientQuestionnaireServiceResponse(true, "Data Updated"))

                            } catch (e: Exception) {
                                Log.e(
                                    SignInHandler.LOG_TAG,
                                    "Exception while making put request to Client Questionnaire ",
                                    e
                                )
                                subscriber.onError(e)
                            }
                        }

                        override fun onAPIRequestFailure(
                            request: APIRequest<HashMap<String, Any>>,
                            exception: APIException
                        ) {
                            Log.e(
                                SignInHandler.LOG_TAG,
                                "Exception in failure response while making put request to Client Questionnaire ",
                                exception
                            )
                            subscriber.onError(exception)
                        }
                    }
                )
            }


        }

    /**
     * Same create-per-subscription pattern as the save, but it only reads and leaves the profile
     * untouched.
     */
    override fun getHealthRecordsClientQuestionnaires(): Single<List<HealthRecordsClientQuestionnaire>> =
        Single.create { subscriber ->

            com.tellalio.android.argus.api.API.getInstance().asyncCallRequest(
                GetClientQuestionnaireRequest("GET"),
                object : API.OnAPIAsyncResponse<HashMap<String, Any>> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<HashMap<String, Any>>,
                        response: HashMap<String, Any>
                    ) {
                        try {
                            // Unlike the PUT branch, an "error" key here fails the Single with
                            // Exception("Error") instead of returning a result object.
                            if (response.containsKey("error")) {
                                subscriber.onError(Exception("Error"))
                                return
                            }

                            val data = response["data"] as ArrayList<HashMap<String, Any>>
                            // Each map in "data" becomes one HealthRecordsClientQuestionnaire in
                            // the same order, an empty list yields an empty result, and a
                            // constructor exception lands in the catch.
                            val clientQuestionnaires =
                                data.map { HealthRecordsClientQuestionnaire(it) }

                            subscriber.onSuccess(clientQuestionnaires)

                        } catch (e: Exception) {
                            Log.e(
                                SignInHandler.LOG_TAG,
                                "Exception while fetching success response of Client Questionnaire ",
                                e
                            )
                            subscriber.onError(e)
                        }
                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<HashMap<String, Any>>,
                        exception: APIException
                    ) {
                        Log.e(
                            SignInHandler.LOG_TAG,
                            "Exception in failure response of Client Questionnaire ",
                            exception
                        )
                        subscriber.onError(exception)
                    }

                }
            )
        }

    /**
     * Uses the companion's ClientQuestionnaireApi rather than the callback singleton, returning
     * that interface's Single as is.
     */
    override fun getClientQuestionnaire(): Single<ClientQuestionnaireModel> = API.getClientQuestionnaire()

    companion object {
        // Read from ApiProvider once when the companion initializes and shared by all instances.
        val API: ClientQuestionnaireApi = ApiProvider.CLIENT_QUESTIONNAIRE_API
    }
}
