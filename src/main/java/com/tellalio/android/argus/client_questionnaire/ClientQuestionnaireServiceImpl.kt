/*
 * Implements the questionnaire service by wrapping callback-based API requests in RxJava Singles,
 * and sends the model fetch to a shared ClientQuestionnaireApi. A save uses POST while the profile
 * has no questionnaire id, and PUT with that id after that. After a successful save, the id from
 * the response goes back onto the profile, and the profile is stored through
 * TestProfileRepositoryImpl. An "error" key in the response makes a save emit an unsuccessful
 * result, but makes the listing call fail. Request failures and exceptions thrown while reading a
 * response reach subscribers through onError.
 */
package com.tellalio.android.argus.client_questionnaire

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
import com.tellalio.android.argus.utils.Log
import io.reactivex.Single
import java.util.HashMap

class ClientQuestionnaireServiceImpl : ClientQuestionnaireService {

    /**
     * Nothing is sent until the Single is subscribed, because the request is issued inside
     * Single.create; each subscription sends its own request.
     */
    override fun postPutClientQuestionnaire(userprofile: UserProfile,
                                            responseData: Map<String, Any>): Single<ClientQuestionnaireServiceResponse> {
        return Single.create<ClientQuestionnaireServiceResponse> { emitter ->

            if (userprofile.chatCoachQuestionnaireId == null) {
                // First save: POST creates the record, and the response's top-level id is stored
                // on the profile so that later saves take the PUT branch.
                API.getInstance()
                        .asyncCallRequest(UpdateClientQuestionnaireRequest("POST", responseData),
                                object : API.OnAPIAsyncResponse<HashMap<String, Any>> {

                                    override fun onAPIRequestSuccess(request: APIRequest<HashMap<String, Any>>, response: HashMap<String, Any>) {
                                        try {
                                            // A server-reported error is emitted as success with a
                                            // false flag and the reason "Error", so subscribers
                                            // have to check the flag rather than rely on onError.
                                            if (response.containsKey("error")) {
                                                emitter.onSuccess(ClientQuestionnaireServiceResponse(false, "Error"))
                                                return
                                            }
                                            // When the response has no id, the profile's id stays
                                            // null, and the next save uses POST again.
                                            userprofile.chatCoachQuestionnaireId = response["id"]?.toString()
                                            // The profile is stored only after the new id is set
                                            // on it, so the stored copy carries that id.
                                            TestProfileRepositoryImpl.updateUser(userprofile)
                                            emitter.onSuccess(ClientQuestionnaireServiceResponse(true, "Data Saved"))
                                        } catch (e: Exception) {
                                            Log.e(SignInHandler.LOG_TAG, "Exception while updating success response of Client Questionnaire ", e)
                                            emitter.onError(e)
                                        }

                                    }

                                    override fun onAPIRequestFailure(request: APIRequest<HashMap<String, Any>>, exception: APIException) {
                                        Log.e(SignInHandler.LOG_TAG, "Exception in failure response while updating data of Client Questionnaire ", exception)
                                        emitter.onError(exception)
                                    }
                                })
            } else {
                // Later saves send PUT with the stored id. This branch reads the new id from the
                // first entry of the response's data list, not from a top-level field.
                API.getInstance()
                    .asyncCallRequest(UpdateClientQuestionnaireRequest("PUT", responseData, userprofile.chatCoachQuestionnaireId),
                                object : API.OnAPIAsyncResponse<HashMap<String, Any>> {

                                    override fun onAPIRequestSuccess(request: APIRequest<HashMap<String, Any>>, response: HashMap<String, Any>) {
                                        try {
                                            // This branch handles an error key the same way as the
                                            // POST branch: a success callback with a false flag.
                                            if (response.containsKey("error")) {
                                                emitter.onSuccess(ClientQuestionnaireServiceResponse(false, "Error"))
                                            } else {
                                                // A missing or empty data list throws at this cast
                                                // or at the index below, and the catch turns that
                                                // into onError.
                                                val data = response["data"] as ArrayList<HashMap<String, Any>>
                                                userprofile.chatCoachQuestionnaireId = data[0]["id"].toString()
                                                TestProfileRepositoryImpl.updateUser(userprofile)
                                                emitter.onSuccess(ClientQuestionnaireServiceResponse(true, "Data Updated"))
                                            }
                                        } catch (e: Exception) {
                                            Log.e(SignInHandler.LOG_TAG, "Exception while making put request to Client Questionnaire ", e)
                                            emitter.onError(e)
                                        }

                                    }

                                    override fun onAPIRequestFailure(request: APIRequest<HashMap<String, Any>>, exception: APIException) {
                                        Log.e(SignInHandler.LOG_TAG, "Exception in failure response while making put request to Client Questionnaire ", exception)
                                        emitter.onError(exception)
                                    }
                                })
            }
        }
    }

    /**
     * Maps each entry of the response's data list, in order, to a
     * HealthRecordsClientQuestionnaire; an empty list emits an empty result.
     */
    override fun getHealthRecordsClientQuestionnaires() =
            Single.create<List<HealthRecordsClientQuestionnaire>> { emitter ->
                API.getInstance()
                        .asyncCallRequest(GetClientQuestionnaireRequest("GET"),
                                object : API.OnAPIAsyncResponse<HashMap<String, Any>> {

                                    override fun onAPIRequestSuccess(request: APIRequest<HashMap<String, Any>>,
                                                                     response: HashMap<String, Any>) {
                                        try {
                                            if (!response.containsKey("error")) {
                                                val data = response["data"] as ArrayList<HashMap<String, Any>>
                                                val items = data.map {
                                                    HealthRecordsClientQuestionnaire(it)
                                                }
                                                emitter.onSuccess(items)
                                            } else {
                                                // Unlike saving, an error key here fails the Single
                                                // with an IllegalStateException that holds the error
                                                // value as text.
                                                emitter.onError(IllegalStateException(response["error"].toString()))
                                            }
                                        } catch (e: Exception) {
                                            Log.e(SignInHandler.LOG_TAG, "Exception while fetching success response of Client Questionnaire ", e)
                                            emitter.onError(e)
                                        }

                                    }

                                    override fun onAPIRequestFailure(request: APIRequest<HashMap<String, Any>>,
                                                                     exception: APIException) {
                                        Log.e(SignInHandler.LOG_TAG, "Exception in failure response of Client Questionnaire ", exception)
                                        emitter.onError(exception)
                                    }
                                })
            }

    /**
     * Delegates directly to the shared ClientQuestionnaireApi and adds no checks of its own.
     */
    override fun getClientQuestionnaire(): Single<ClientQuestionnaireModel> {
        return clientQuestionnaireApi.getClientQuestionnaire()
    }

    companion object {
        /**
         * Returns the same instance that getClientQuestionnaire uses.
         */
        val api: ClientQuestionnaireApi
            get() = clientQuestionnaireApi

        /**
         * Read once from ApiProvider when the companion object is initialized.
         */
        private val clientQuestionnaireApi = ApiProvider.CLIENT_QUESTIONNAIRE_API
    }
}
