/*
 * Asks the server whether an email is registered, sending it as the emailExists query parameter on
 * /v1/utils.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.EmailExistsResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface AuthenticationApi {
    @GET("/v1/utils")
    fun getEmailExists(@Query("emailExists") email: String): Single<EmailExistsResponse>
}
