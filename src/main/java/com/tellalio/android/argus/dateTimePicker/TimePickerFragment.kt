/*
 * Shows a time dialog prefilled from a Date argument. On confirm, it replaces only the hour and
 * minute of that date and publishes the result to the activity-scoped DatePickerViewModel, so a
 * date chosen earlier in DateTimePickerFragment is kept.
 */
package com.tellalio.android.argus.dateTimePicker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import java.util.Calendar
import java.util.Date

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {
    private lateinit var selectedDate: Date

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment was not built through newInstance, since the argument would be
        // missing.
        selectedDate = requireArguments().get(INITIAL_DATE_KEY) as Date
        val c = Calendar.getInstance()
        c.time = selectedDate
        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)
        // Uses 24-hour or 12-hour display according to the device's time-format setting.
        return TimePickerDialog(activity, this, hour, minute,
                DateFormat.is24HourFormat(activity))
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        adjustTime(hourOfDay, minute)
        val model = ViewModelProviders.of(requireActivity()).get(DatePickerViewModel::class.java)
        model.selectedDate.value = selectedDate
    }

    /**
     * Seconds and milliseconds are left unchanged, e.g. 12 Apr 10:30:15 with 14:05 picked becomes
     * 12 Apr 14:05:15.
     */
    private fun adjustTime(hour: Int, minute: Int) {
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        selectedDate = calendar.time
    }

    companion object {
        private const val INITIAL_DATE_KEY = "INITIAL_DATE_KEY"

        fun newInstance(initialDate: Date = Date()) =
                TimePickerFragment().apply {
                    arguments = bundleOf(INITIAL_DATE_KEY to initialDate)
                }
    }
}
