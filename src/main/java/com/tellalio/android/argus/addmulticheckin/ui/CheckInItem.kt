/*
 * Base for check-in rows. Each subclass fixes its view type, and tags, note, timestamp and time
 * zone are read live from the wrapped check-in.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn
import org.joda.time.DateTimeZone

abstract class CheckInItem(
    val type: CheckInItemViewType,
    val checkIn: ICheckIn,
    val showIcon: Boolean = false
) {
    /**
     * A null tag list becomes an empty list. The food row classes override this property.
     */
    open val tags: List<String>
        get() = checkIn.tags ?: emptyList()

    val note: String?
        get() = checkIn.note

    val timeStamp: Long
        get() = checkIn.timeStamp

    fun countDateTimeZone(): DateTimeZone {
        return checkIn.countDateTimeZone()
    }
}
