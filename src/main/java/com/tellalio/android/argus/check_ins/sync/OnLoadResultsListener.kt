package com.tellalio.android.argus.check_ins.sync

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIns
import com.tellalio.android.argus.api.request.CheckInsRequest

/**
 * An interface to be used for callbacks while performing check ins loads. It is used by the
 * inner [CheckInsSyncLoader] methods.
 */
interface OnLoadResultsListener
{
    /**
     * Called upon successful completion of the check ins API request.
     *
     * @param request The request used for loading the check ins.
     * @param loadResults The successful response to the check ins request.
     */
    fun onLoadResultsSuccess(request: CheckInsRequest?, loadResults: CheckIns)

    /**
     * Called upon unsuccessful completion of the check ins API request - due to pure API error
     * or unexpected error.
     *
     * @param request The request used for loading the check ins.
     * @param apiException The failure to the check ins request.
     */
    fun onLoadResultsFailure(request: CheckInsRequest?, apiException: APIException)
}
