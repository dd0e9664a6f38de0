package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.request.APIRequest

/**
 * Repeats the user request and loads older timeline entries.
 */
internal class OnAPIRequestFailureRunnable
/**
 * Ctor.
 *
 * @param request  api request
 * @param activity reference to activity
 */(private val request: APIRequest<User>?,
    /**
     * Reference to user details activity
     */
    private val activity: UserDetailsActivity) : () -> Unit {
    override fun invoke() {
        // The same request is sent again with the activity as its response handler.
        API.getInstance().asyncCallRequest(request, activity)
        // Older timeline entries are loaded only when a timeline cursor already exists.
        if (activity.timelineCursor != null) {
            activity.timelineCursor!!.loadOlder(null)
        }
    }
}
