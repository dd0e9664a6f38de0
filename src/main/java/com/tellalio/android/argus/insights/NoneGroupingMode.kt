/*
 * Buckets check-ins by their exact timestamp and keeps the order in which each timestamp first
 * appears, so most buckets hold a single check-in.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Date

class NoneGroupingMode : CheckInsGroupingMode(GroupingType.NONE) {

    override fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate<ICheckIn>> {
        val result = linkedMapOf<Date, MutableList<ICheckIn>>()
        for(checkIn in checkIns) {
            val date = Date(checkIn.timeStamp)
            // A new list is created and stored only the first time a timestamp is seen; check-ins
            // with the same millisecond share a bucket.
            val processed = result.getOrElse(date) { ArrayList<ICheckIn>().apply { result[date] = this}}
            processed.add(checkIn)
        }
        return result.map { ItemsByDate(it.key, it.value) }
    }
}
