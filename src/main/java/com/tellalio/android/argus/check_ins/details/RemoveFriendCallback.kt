/*
 * Restarts the user details download once a Boolean API request finishes, on both outcomes. The
 * activity reference may be null.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log

/**
 * Callback for API responses.
 */
class RemoveFriendCallback internal constructor(private val activity: UserDetailsActivity?) : API.OnAPIAsyncResponse<Boolean?> {
    /**
     * If activity is null, the force-unwrap throws a NullPointerException. The Throwable handler
     * catches it and logs it, so no download starts and nothing propagates.
     */
    override fun onAPIRequestSuccess(request: APIRequest<Boolean?>,
                                     response: Boolean?) {
        try {
            activity!!.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request success thrown exception!", t)
        }
    }

    /**
     * Same as success: the exception is ignored, and any failure from the null check or from
     * startDownload is only logged.
     */
    override fun onAPIRequestFailure(request: APIRequest<Boolean?>,
                                     exception: APIException) {
        try {
            activity!!.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request failure thrown exception!", t)
        }
    }
}
