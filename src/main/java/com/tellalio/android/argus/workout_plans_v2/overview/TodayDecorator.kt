/*
 * Gives the current day a circular background drawable in the calendar.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.graphics.drawable.Drawable

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.AppContextProvider
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class TodayDecorator : DayViewDecorator {

    /**
     * Captured once at construction, so a decorator kept past midnight still marks the earlier
     * day.
     */
    private val today: CalendarDay = CalendarDay.today()
    /**
     * Loaded once, and the !! throws at construction if the drawable comes back null.
     */
    private val backgroundDrawable: Drawable =
        AppContextProvider.getContext().getDrawable(R.drawable.calendar_today_circle)!!

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return today == day
    }

    override fun decorate(view: DayViewFacade) {
        view.setBackgroundDrawable(backgroundDrawable)
    }
}
