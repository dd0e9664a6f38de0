/*
 * Fetches the custom exercises from the API and turns its asynchronous callback into an
 * Observable. The request carries the session from sessionProvider. A successful response emits
 * one value and completes. A failure ends the stream with the API exception. The id argument is
 * ignored.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.CustomExercisesRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.softwarehut.shrepository.domain.storage.WebReactiveStorage

import io.reactivex.Observable

/**
 * Compound storage to work with api
 *
 * @see CustomExercisesRequest
 */
class CustomExercisesNetworkStorage(
    private val api: API = API.getInstance(),
    private val sessionProvider: SessionProvider = SessionProvider()) : WebReactiveStorage<CustomExercises> {

  override fun readStream(id: String): Observable<CustomExercises> {
    // The create block runs on each subscription, so every subscriber starts its own API request
    // and reads the session at that moment.
    return Observable.create<CustomExercises> { s ->
      api.asyncCallRequest(
          CustomExercisesRequest(sessionProvider.provide()),
          object : API.OnAPIAsyncResponse<CustomExercises> {
            override fun onAPIRequestSuccess(request: APIRequest<CustomExercises>?, response: CustomExercises?) {
              // A null response becomes an empty CustomExercises, so a successful call never emits
              // null.
              s.onNext(response ?: CustomExercises())
              s.onComplete()
            }

            override fun onAPIRequestFailure(request: APIRequest<CustomExercises>?, exception: APIException?) {
              s.onError(exception!!)
            }
          })
    }
  }

  companion object {
    const val INFITINTE_ITEMS = -1
  }
}
