/*
 * Restarts the user details download after a request that answers with a StartFollowResponse, on
 * both success and failure. The response body is never used, and the activity reference is
 * nullable.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.StartFollowResponse
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log

/**
 * Callback for API responses.
 */
class StartRemoveFollowingResponseCallback(private val activity: UserDetailsActivity?) : API.OnAPIAsyncResponse<StartFollowResponse?> {
    /**
     * A null activity makes the force-unwrap throw a NullPointerException. The Throwable handler
     * catches and logs it, so no download starts and nothing is rethrown.
     */
    override fun onAPIRequestSuccess(request: APIRequest<StartFollowResponse?>,
                                     response: StartFollowResponse?) {
        try {
            activity!!.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request success thrown exception!", t)
        }
    }

    /**
     * Failure is handled like success: the exception is not inspected, and any error while
     * restarting the download is only logged.
     */
    override fun onAPIRequestFailure(request: APIRequest<StartFollowResponse?>,
                                     exception: APIException) {
        try {
            activity!!.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request failure thrown exception!", t)
        }
    }

}
