/*
 * Receives sync results: a count for several records, otherwise the single check-in.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import com.tellalio.android.argus.api.model.ICheckIn

interface BGMSyncManagerListener {
    fun onRecordsSynced(count: Int)

    fun onCheckinSynced(checkin: ICheckIn)
}
