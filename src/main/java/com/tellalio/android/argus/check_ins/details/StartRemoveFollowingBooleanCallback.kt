/*
 * Restarts the user details download after a Boolean API request completes, on both success and
 * failure.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log

/**
 * Callback for API responses.
 */
class StartRemoveFollowingBooleanCallback(private val activity: UserDetailsActivity) : API.OnAPIAsyncResponse<Boolean?> {
    /**
     * The Boolean result is not read. Any Throwable raised by startDownload is caught and logged
     * at warning level.
     */
    override fun onAPIRequestSuccess(request: APIRequest<Boolean?>, response: Boolean?) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request success thrown exception!", t)
        }
    }

    /**
     * On failure the same reload runs, and the APIException itself is not inspected.
     */
    override fun onAPIRequestFailure(request: APIRequest<Boolean?>, exception: APIException) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request failure thrown exception!", t)
        }
    }
}
