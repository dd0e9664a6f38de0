/*
 * Restarts the user details download once a Boolean API request finishes, whether it succeeded or
 * failed.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log

/**
 * Callback for API responses.
 */
class RevokeRequestCallback(private val activity: UserDetailsActivity) : API.OnAPIAsyncResponse<Boolean?> {
    /**
     * The response value is not read. A Throwable from startDownload is caught and logged as a
     * warning instead of being rethrown.
     */
    override fun onAPIRequestSuccess(request: APIRequest<Boolean?>, response: Boolean?) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request success thrown exception!", t)
        }
    }

    /**
     * The exception is ignored, so a failed request still triggers the same reload as a successful
     * one.
     */
    override fun onAPIRequestFailure(request: APIRequest<Boolean?>, exception: APIException) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request failure thrown exception!", t)
        }
    }
}
