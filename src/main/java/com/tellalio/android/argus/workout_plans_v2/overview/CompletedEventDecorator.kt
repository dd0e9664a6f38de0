/*
 * Marks each day in calendarDates with a dot and text in the same color, plus an optional
 * background drawable. color is a color resource id, resolved through the app context every time
 * decorate runs.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.graphics.drawable.Drawable
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.utils.AppContextProvider
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

class CompletedEventDecorator(
    private val color: Int,
    private val backgroundDrawable: Drawable?,
    private val calendarDates: List<CalendarDay>
) : DayViewDecorator {

    /**
     * Matching relies on CalendarDay equality and scans the list linearly.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean {
        return calendarDates.contains(day)
    }

    override fun decorate(view: DayViewFacade) {
        val context = AppContextProvider.getContext()
        view.addSpan(DotSpan(8f, ContextCompat.getColor(context, color)))
        backgroundDrawable?.let {
            view.setBackgroundDrawable(it)
        }
        view.addSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)))
    }
}
