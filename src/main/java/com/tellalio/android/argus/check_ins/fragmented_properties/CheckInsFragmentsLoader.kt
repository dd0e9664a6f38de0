/*
 * Declares how a check-in's split-off properties are obtained. There is a cache lookup, a blocking
 * load that may throw APIException, and two asynchronous loads that report through
 * API.OnAPIAsyncResponse, one of which also takes an optional Handler.
 */
package com.tellalio.android.argus.check_ins.fragmented_properties

import android.os.Handler
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.ICheckIn

interface CheckInsFragmentsLoader {
    fun <T> loadFragmentPropertyFromCache(
        checkIn: ICheckIn,
        c: Class<T>,
        property: String
    ): T?

    @Throws(APIException::class)
    fun <T> loadFragmentProperty(checkIn: ICheckIn, c: Class<T>, property: String): T?

    fun <T> loadFragmentPropertyAsynchronous(
        checkIn: ICheckIn,
        c: Class<T>,
        property: String,
        listener: API.OnAPIAsyncResponse<T>
    )

    fun <T> loadFragmentPropertyAsynchronous(
        checkIn: ICheckIn,
        c: Class<T>,
        property: String,
        listener: API.OnAPIAsyncResponse<T>,
        handler: Handler?
    )
}
