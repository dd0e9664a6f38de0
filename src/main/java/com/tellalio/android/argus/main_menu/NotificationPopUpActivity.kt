/*
 * Offers the user three ways to schedule a reminder notification through NotificationScheduler,
 * and then closes: right now, at a time picked in a dialog, or in 48 hours. The first two paths
 * both go through setNotification. It shows a toast, saves the time to ProjectPreferences and
 * schedules reminder 1 with the day-one message. The picker then reads that saved time back as its
 * starting value. The 48-hour path schedules reminder 2 with the day-two message instead.
 */
package com.tellalio.android.argus.main_menu

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tellalio.android.argus.R
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.notification.NotificationScheduler
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NotificationPopUpActivity : DisposableActivity() {
    private lateinit var prefs: ProjectPreferences
    /**
     * Both messages are filled in onCreate before any button can be pressed, so the click handlers
     * never see the empty initial values.
     */
    private var day1Message = ""
    private var day2Message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_notification_popup)

        prefs = ProjectPreferencesImpl()

        day1Message = getString(R.string.day_1_notification_msg)
        // The day-two text starts from the day-7 string resource. It is replaced below when the
        // lesson notifications map has the day-2-inactive key, using toString on whatever value is
        // stored there.
        day2Message = getString(R.string.day_7_notification_msg)

        val lessonNotifications = AZB.getLessonNotifications()
        if(lessonNotifications.containsKey("day-2-inactive-message")){
            day2Message = lessonNotifications["day-2-inactive-message"].toString()
        }

        findViewById<XMLTypefaceTextView>(R.id.yesPlease).setOnClickListener {
            // Reads the hour and minute of now by formatting to "HH:mm" and splitting. For
            // example, 09:05 gives hour 9 and minute 5.
            val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
            val time = currentTime.split(":")
            var hour = time[0].toInt()
            var minute = time[1].toInt()
            setNotification(hour, minute, getString(R.string.reminder_set_for))
            finish()
        }

        findViewById<XMLTypefaceTextView>(R.id.chooseDifferentTime).setOnClickListener {
            showTimePicker()
        }

        findViewById<XMLTypefaceTextView>(R.id.notNow).setOnClickListener {
            val cal = Calendar.getInstance()
            cal.time = Date()
            // Adding 48 hours gives the same clock time two days ahead. Only the hour and minute
            // are passed on; the date itself is not given to the scheduler.
            cal.add(Calendar.HOUR_OF_DAY, 48)
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val minute = cal.get(Calendar.MINUTE)
            NotificationScheduler.setReminder(this, NotificationPublisher::class.java, hour, minute, 2, day2Message)
            finish()
        }
    }

    private fun setNotification(hour: Int, min: Int, toastMessage: String) {
        var displayHour = hour
        var am = "AM"
        // Converts the 0-23 hour to a 12-hour display: 13 shows as 1 PM, 12 as 12 PM, 0 as 12 AM,
        // and 9 stays 9 AM.
        if (hour > 12) {
            displayHour = hour - 12
            am = "PM"
        } else if (hour == 12) {
            displayHour = hour
            am = "PM"
        } else if (hour == 0) {
            displayHour = 12
        }

        // Pads single-digit minutes, so 5 shows as 05.
        val showMin = if (min > 9) min else "0$min"
        Toast.makeText(
            this@NotificationPopUpActivity,
            "$toastMessage $displayHour:$showMin $am",
            Toast.LENGTH_LONG
        ).show()
        // Stored with the 24-hour hour and an unpadded minute, for example "13:5 PM".
        // showTimePicker parses exactly this shape, so both must change together.
        prefs.reminderTime = "$hour:$min $am"
        NotificationScheduler.setReminder(this, NotificationPublisher::class.java, hour, min, 1, day1Message)
    }

    private fun showTimePicker() {
        var hour: Int
        var minute: Int
        val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        val time = currentTime.split(":")
        hour = time[0].toInt()
        minute = time[1].toInt()

        // A saved reminder overrides the current time. "13:5 PM" splits on the colon into 13 and
        // "5 PM", and then on the space into minute 5.
        if (prefs.containsReminderTime()) {
            val timeArray = prefs.reminderTime.split(":")
            hour = timeArray[0].toInt()
            val timeArray2 = timeArray[1].split(" ")
            minute = timeArray2[0].toInt()
        }

        // false selects the 12-hour picker view. The chosen hour still arrives as 0-23, which is
        // what setNotification expects.
        val mTimePicker = TimePickerDialog(
            this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, { _, selectedHour, selectedMinute ->
                setNotification(selectedHour, selectedMinute, getString(R.string.reminder_set_for))
                finish()
            }, hour, minute, false
        )
        val window = mTimePicker.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        mTimePicker.show()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationPopUpActivity::class.java))
        }
    }
}
