/*
 * Shows a reminder time label and a time picker, seeded from the time stored in ProjectPreferences
 * and saved back on every change. setupViewModel reads the stored string as hour:minute followed
 * by an AM/PM suffix and sets the picker from it. getConvertedHour both writes the 12-hour label
 * into timeValue and returns the suffix. The picker is made visible when the time row is tapped.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FragmentReminderSettingsBinding
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.view.XMLTypefaceTextView

class ReminderSettingsFragment : DisposableFragment() {

    private lateinit var viewModel: DiabetesCalendarViewModel
    private lateinit var binding: FragmentReminderSettingsBinding
    private var prefs: ProjectPreferences? = null

    private lateinit var timeValue: XMLTypefaceTextView

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ReminderSettingsFragment.
         */
        fun newInstance(): ReminderSettingsFragment {
            val args = Bundle()
            val fragment = ReminderSettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_reminder_settings, container, false)
        viewModel = ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)

        setupViewModel(binding, viewModel)
        return binding.root
    }

    private fun setupViewModel(binding: FragmentReminderSettingsBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()
        prefs = ProjectPreferencesImpl()
        val timeLayout: RelativeLayout = binding.root.findViewById(R.id.timeLayoutView)
        val timePicker: TimePicker = binding.root.findViewById(R.id.timePicker)
        // timeValue must be assigned before any getConvertedHour call, because that method writes
        // the label into it.
        timeValue = binding.root.findViewById(R.id.timeValue)

        // Start values for the picker when no reminder time is stored.
        var hour = 2
        var minute = 3
        timePicker.setIs24HourView(false)
        timeLayout.setOnClickListener {
            timePicker.visibility = View.VISIBLE
        }
        // The stored string holds the 24-hour hour and an unpadded minute, e.g. "14:5 PM" splits
        // into hour 14 and minute 5; the getConvertedHour call here only refreshes the label to
        // "2:05 PM", and its return value is dropped.
        if (prefs!!.containsReminderTime()) {
            val content = prefs!!.reminderTime  .split(":")
            hour = content[0].toInt()
            minute = content[1].split(" ")[0].toInt()
            getConvertedHour(hour, minute)
        }
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        // Updates the shared hour variable and stores the new time at once, e.g. picking 0:30
        // saves "0:30 AM" and shows "12:30 AM".
        timePicker.setOnTimeChangedListener { view, _, _ ->
            hour = view.hour
            val minute = view.minute
            val convertedHour = getConvertedHour(hour, minute)
            prefs!!.reminderTime = "$hour:$minute $convertedHour"
        }
    }

    /**
     * Maps a 0–23 hour to 12-hour form: 13 gives 1 PM, 12 gives 12 PM, 0 gives 12 AM, and 1–11
     * stay AM; minutes under 10 get a leading zero in the label only.
     */
    private fun getConvertedHour(hourOfDay: Int, minute: Int): String {
        var hour = hourOfDay
        var minHour = minute.toString()
        var convertedHour = "AM"
        hour = if ((hour > 12)) {
            convertedHour = "PM"
            hourOfDay - 12
        } else if (hour == 0){
            12
        } else if (hour == 12) {
            convertedHour = "PM"
            12
        } else {
            hour
        }

        if (minute < 10) {
            minHour = "0$minute"
        }
        timeValue.text = "$hour:$minHour $convertedHour"
        return convertedHour
    }
}
