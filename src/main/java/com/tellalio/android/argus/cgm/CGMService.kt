package com.tellalio.android.argus.cgm

import io.reactivex.Single

/** Tells whether the user has a continuous glucose monitor service connected. */
interface CGMService {
    fun isConnected(): Single<Boolean>
}
