/*
 * Restarts the user details download once a Boolean API request finishes, whether it succeeded or
 * failed, so the screen reloads in both cases.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log

/**
 * Callback for API responses.
 */
class AcceptFriendCallback(private val activity: UserDetailsActivity) : API.OnAPIAsyncResponse<Boolean?> {
    /**
     * The Boolean response is ignored. Any Throwable from startDownload is caught and logged as a
     * warning, so it does not escape this callback.
     */
    override fun onAPIRequestSuccess(request: APIRequest<Boolean?>, response: Boolean?) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request success thrown exception!", t)
        }
    }

    /**
     * Failure takes the same path as success: the exception is not inspected, and startDownload
     * still runs.
     */
    override fun onAPIRequestFailure(request: APIRequest<Boolean?>, exception: APIException) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request failure thrown exception!", t)
        }
    }
}
