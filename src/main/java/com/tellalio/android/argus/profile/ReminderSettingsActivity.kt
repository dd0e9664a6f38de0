/*
 * Hosts the reminder settings fragment behind a toolbar with a back arrow and a done button. On
 * done it reads the saved reminder time from preferences, parses the hour and minute, schedules a
 * reminder through NotificationScheduler, shows a toast in 12-hour form and finishes. The back
 * arrow finishes without scheduling anything.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.notification.NotificationScheduler
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class ReminderSettingsActivity : BaseFragmentActivity() {
    /**
     * Assigned in onCreate before any click can happen, which the !! calls in the done handler
     * rely on.
     */
    var prefs: ProjectPreferences? = null

    companion object {
        const val REQUEST_EXIT = 1001

        fun start(context: Context) {
            val intent =
                Intent(context, ReminderSettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_profile)

        prefs = ProjectPreferencesImpl()
        push(ReminderSettingsFragment.newInstance())
        initBackArrow()
        initiSetTitle()
    }

    private fun initiSetTitle() {
        findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title).text =
            getString(R.string.reminder_title)
    }

    private fun initBackArrow() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
            MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            finish()
        }
        findViewById<XMLTypefaceTextView>(R.id.donebtn).setOnClickListener {
            // When no reminder time is stored, nothing is scheduled and the screen simply closes.
            if (prefs!!.containsReminderTime()) {
                // For a stored "8:05 AM", splitting on ":" gives ["8", "05 AM"], and the second
                // part split on " " gives 5, so hour 8 and minute 5. Any AM/PM suffix is dropped
                // rather than applied, and text without a ":" or with non-numeric parts throws.
                val list = prefs!!.reminderTime.split(":")
                setNotification(
                    list[0].toInt(),
                    list[1].split(" ")[0].toInt(),
                    "Reminder set to "
                )
            }
            // Runs whether or not a reminder was scheduled.
            finish()
        }
    }

    private fun setNotification(hour: Int, min: Int, toastMessage: String) {
        // Only this copy is converted to 12-hour form for the toast; the scheduler below gets the
        // original hour.
        var notHour = hour
        val am_pm: String
        // For example, 19:05 becomes "7:05 PM", 12:15 "12:15 PM", and hour 0 becomes "12:.. AM".
        if (notHour >= 12) {
            if (notHour > 12) notHour -= 12
            am_pm = "PM"
        } else if (notHour == 0) {
            am_pm = "AM"
            notHour = 12
        } else {
            am_pm = "AM"
        }
        // Pads single digits, so minute 5 shows as "05" and 30 as "30".
        val notMin: String = if (min > 9)
            min.toString()
        else "0$min"
            Toast.makeText(this, "$toastMessage$notHour:$notMin $am_pm", Toast.LENGTH_LONG)
                .show()
            NotificationScheduler.setReminder(
                this,
                NotificationPublisher::class.java,
                hour, min, 1,
                this.getString(R.string.day_1_notification_msg)
            )
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Closes this screen when a screen started with request code 1001 returns RESULT_OK.
        if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

}
