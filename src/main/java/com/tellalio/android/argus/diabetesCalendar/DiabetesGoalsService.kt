/*
 * Contract for loading the calendar days between two day timestamps for a curriculum, returned as
 * an RxJava Single that emits the whole list once or fails.
 */
package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.diabetesCalendar.model.DiabetesCalendarDay
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import io.reactivex.Single
import java.util.Date

interface DiabetesGoalsService {
    fun requestDays(
        date: Date,
        startDayTimestamp: Long,
        endDayTimestamp: Long,
        curriculum: UserCurriculumModel,
    ): Single<List<DiabetesCalendarDay>>
}
