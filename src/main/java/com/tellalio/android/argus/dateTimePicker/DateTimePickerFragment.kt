/*
 * Shows a date dialog built from its fragment arguments. When a date is set, it merges that date
 * into the stored value, opens a TimePickerFragment with the result, publishes the date to the
 * activity-scoped DatePickerViewModel and notifies a listener held in the companion. Arguments
 * must come from a newInstance overload, since onCreateDialog reads and casts them before anything
 * else. The time dialog later overwrites the ViewModel value with the chosen time.
 */
package com.tellalio.android.argus.dateTimePicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment
import java.util.Calendar
import java.util.Date

class DateTimePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    /**
     * Replaced from the arguments in onCreateDialog; the initializer only covers the time before
     * that runs.
     */
    private var allowFutureDateTime = true
    private lateinit var selectedDate: Date
    private lateinit var timeTag: String

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must run first: the lateinit fields are read right below.
        initFieldsFromArguments()
        val c = Calendar.getInstance()
        c.time = selectedDate
        val day = c.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes.
        val month = c.get(Calendar.MONTH)
        val year = c.get(Calendar.YEAR)

        val datePickerDialog = DatePickerDialog(requireActivity(), this, year, month, day)
        if (!allowFutureDateTime) {
            // The cap is the current time, not the initial date.
            datePickerDialog.datePicker.maxDate = Date().time
        }
        return datePickerDialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // The ViewModel first receives the new day with the old time of day, and
        // TimePickerFragment replaces it once a time is chosen.
        setSelectedDate(year, month, day)
        showTimePicker()
        val model = ViewModelProviders.of(requireActivity()).get(DatePickerViewModel::class.java)
        model.selectedDate.value = selectedDate
        listener.onDateChanged(selectedDate)
    }

    /**
     * Keeps the hour, minute and seconds of the previous value, e.g. 5 Mar 10:30 with 12 Apr
     * picked becomes 12 Apr 10:30.
     */
    private fun setSelectedDate(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        selectedDate = calendar.time
    }

    private fun initFieldsFromArguments() {
        // These casts throw if a key is missing or holds another type.
        selectedDate = requireArguments().get(INITIAL_DATE_KEY) as Date
        timeTag = requireArguments().get(TIME_TAG_KEY) as String
        allowFutureDateTime = requireArguments().get(ALLOW_FUTURE_DATE_TIME_KEY) as Boolean
    }

    private fun showTimePicker() {
        val timePicker = TimePickerFragment.newInstance(selectedDate)
        // timeTag becomes the fragment tag of the time dialog.
        timePicker.show(parentFragmentManager, timeTag)
    }

    companion object {
        private const val INITIAL_DATE_KEY = "INITIAL_DATE_KEY"
        private const val TIME_TAG_KEY = "TIME_TAG_KEY"
        private const val ALLOW_FUTURE_DATE_TIME_KEY = "ALLOW_FUTURE_DATE_TIME_KEY"
        private const val TIME_TAG = "TIME_TAG"
        /**
         * Companion-level, so one listener is shared by every instance; only the listener overload
         * of newInstance changes it.
         */
        private var listener: TimeAndTagsFragment.TimeAndTagsListener = TimeAndTagsFragment.TimeAndTagsListener.NULL

        fun newInstance(
                timeAndTagsListener: TimeAndTagsFragment.TimeAndTagsListener
        ): DateTimePickerFragment {
            listener = timeAndTagsListener
            // Falls back to the defaults: future dates allowed and the current moment as the
            // initial date.
            return newInstance(timeTag = TIME_TAG)
        }

        fun newInstance(
                allowFutureDateTime: Boolean = true,
                initialDate: Date = Date(),
                timeTag: String = TIME_TAG
        ) = DateTimePickerFragment().apply {
            arguments = bundleOf(
                    ALLOW_FUTURE_DATE_TIME_KEY to allowFutureDateTime,
                    INITIAL_DATE_KEY to initialDate,
                    TIME_TAG_KEY to timeTag
            )
        }
    }
}
