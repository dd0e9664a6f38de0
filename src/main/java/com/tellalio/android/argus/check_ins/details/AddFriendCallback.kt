/*
 * Restarts the user details download once a friend request call answers with a
 * FriendRequestResponse, on success and on failure alike. The response content is never read.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.FriendRequestResponse
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log

/**
 * Callback for API responses.
 */
class AddFriendCallback(private val activity: UserDetailsActivity) : API.OnAPIAsyncResponse<FriendRequestResponse?> {
    /**
     * The response object may be null and is never used. Any Throwable thrown while starting the
     * download is caught here and logged as a warning.
     */
    override fun onAPIRequestSuccess(request: APIRequest<FriendRequestResponse?>, response: FriendRequestResponse?) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request success thrown exception!", t)
        }
    }

    /**
     * The APIException is not examined; the activity reloads exactly as it does on success.
     */
    override fun onAPIRequestFailure(request: APIRequest<FriendRequestResponse?>, exception: APIException) {
        try {
            activity.startDownload()
        } catch (t: Throwable) {
            Log.w(UserDetailsActivity.LOG_TAG, "On API request failure thrown exception!", t)
        }
    }
}
