/*
 * Keeps only the check-ins whose timestamp, passed through DateUtils.resetTimeInDate, equals the
 * given date's time in milliseconds.
 */
@file:JvmName("DiabetesGoalsServiceKt")

package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.datetime.DateUtils

import java.util.Date

private fun List<ICheckIn>.getFromDay(checkInDaysTimestamp: Date): List<ICheckIn> =
    filter {
        // The date argument must already be reset in the same way, or nothing matches.
        DateUtils.resetTimeInDate(it.timeStamp) == checkInDaysTimestamp.time
    }
