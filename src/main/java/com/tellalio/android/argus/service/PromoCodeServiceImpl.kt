/*
 * Keeps one promo code in private SharedPreferences and validates codes by sending a
 * PromoCodeRequest through the API singleton, turning its callback into an RxJava Single. A
 * successful validation carries the server's response text, and any request failure becomes an
 * error on the Single.
 */
package com.tellalio.android.argus.service

import android.content.Context

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.PromoCodeRequest
import com.tellalio.android.argus.utils.Log

import io.reactivex.Single

class PromoCodeServiceImpl : PromoCodeService {

    companion object {
        const val PREF = "GB_Preferences"
        const val PROMO_CODE = "PROMO_CODE"

        const val RESPONSE_ALREADY_USED = "ALREADY_USED"
        const val RESPONSE_OUT_OF_USES = "OUT_OF_USES"
        const val RESPONSE_INVALID = "INVALID_CODE"
        const val RESPONSE_EXPIRED = "EXPIRED"
    }

    override fun cachePromoCode(promoCode: String, context: Context) {
        val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        // apply writes asynchronously and replaces any earlier code stored under the same key.
        prefs.edit().putString(PROMO_CODE, promoCode).apply()
    }

    override fun getCachedPromoCode(context: Context): String? {
        val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)

        // A missing key and a stored empty string both give null, so callers only ever see
        // non-empty codes.
        return if (prefs.contains(PROMO_CODE) && prefs.getString(PROMO_CODE, "")!!.isNotEmpty()) {
            prefs.getString(PROMO_CODE, "")
        } else {
            null
        }
    }

    override fun validatePromoCode(promoCode: String, lat: Double, lon: Double, override: Boolean): Single<PromoCodeServiceResponse> {

        // Single.create defers the work, so the request is sent on each subscription rather than
        // when this method is called.
        return Single.create<PromoCodeServiceResponse> { emitter ->

            API.getInstance().asyncCallRequest(PromoCodeRequest(promoCode, lat, lon, override),
                object : API.OnAPIAsyncResponse<String> {
                    override fun onAPIRequestSuccess(request: APIRequest<String>?, response: String?) {
                        try {
                            // success is always true in this callback, and the response text goes
                            // into reason unparsed.
                            emitter.onSuccess(PromoCodeServiceResponse(true, response))
                        } catch (e: Exception) {
                            Log.e("LOG_TAG", "Exception while getting resposne ", e)
                            emitter.onError(e)
                        }
                    }

                    override fun onAPIRequestFailure(request: APIRequest<String>?, exception: APIException?) {
                        Log.i("LOG_TAG", "Exception while onAPIRequestFailure ", exception)
                        // Failures reach subscribers through onError, never as a response with
                        // success set to false.
                        emitter.onError(exception!!)
                    }
                })
        }
    }
}
