/*
 * Builds the CheckInsRequest for an initial load from the given session and limit, a fixed
 * comma-separated list of check-in types, and a subtype taken from BuildConfig.
 */
package com.tellalio.android.argus.check_ins.sync

import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.CheckInsRequest

object CheckInsRequestFactory {
    @JvmStatic
    fun createInitialLoad(session: Session, limit: Int): CheckInsRequest {
        return CheckInsRequest.Builder().setSession(session)
            .setType("steps,consumedcalories,glucose,a1c,activity,bloodpressure,medicine,weight,ketones")
            .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE).setLimit(limit).build()
    }
}
