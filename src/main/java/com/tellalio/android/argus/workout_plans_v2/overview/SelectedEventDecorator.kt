/*
 * Adds a dot of radius 8 to each day found in calendarDates.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

class SelectedEventDecorator(
    private val color: Int,
    private val calendarDates: List<CalendarDay>
) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return calendarDates.contains(day)
    }

    override fun decorate(view: DayViewFacade) {
        // Unlike CompletedEventDecorator, color goes straight to DotSpan, so it must be a color
        // value, not a resource id.
        view.addSpan(DotSpan(8f, color))
    }
}
