/*
 * Loads a check-in's split-off properties only from the network. The cache lookup always returns
 * null. The other methods wrap the check-in id and property name in a CheckInFragmentRequest and
 * send it through the API singleton, either blocking or with a listener.
 */
package com.tellalio.android.argus.check_ins.fragmented_properties

import android.os.Handler
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.ICheckIn

class APICheckInsFragmentLoader : CheckInsFragmentsLoader {
    override fun <T> loadFragmentPropertyFromCache(
        checkIn: ICheckIn,
        c: Class<T>,
        property: String
    ): T? {
        // APICheckInsFragmentLoader always loads fragmented properties from API.
        return null
    }

    @Throws(APIException::class)
    override fun <T> loadFragmentProperty(checkIn: ICheckIn, c: Class<T>, property: String): T? {
        // A check-in without an id yields null and sends no request; an APIException from the call
        // reaches the caller.
        return checkIn.id?.let {
            API.getInstance().callRequest(
                CheckInFragmentRequest(
                    it,
                    c,
                    property
                )
            )
        }
    }

    override fun <T> loadFragmentPropertyAsynchronous(
        checkIn: ICheckIn,
        c: Class<T>,
        property: String,
        listener: API.OnAPIAsyncResponse<T>
    ) {
        if (checkIn.id != null) API.getInstance()
            .asyncCallRequest(CheckInFragmentRequest(checkIn.id!!, c, property), listener)
        else listener.onAPIRequestSuccess(null, null)
    }

    override fun <T> loadFragmentPropertyAsynchronous(
        checkIn: ICheckIn,
        c: Class<T>,
        property: String,
        listener: API.OnAPIAsyncResponse<T>,
        handler: Handler?
    ) {
        // When there is no id, the empty success callback (both arguments null) is posted through
        // the handler instead of being called inline as in the overload above.
        if (checkIn.id != null) API.getInstance()
            .asyncCallRequest(CheckInFragmentRequest(checkIn.id!!, c, property), listener)
        else handler?.post { listener.onAPIRequestSuccess(null, null) }
    }
}
