// Stand-in for flavienlaurent datetimepicker's time dialog: the served build (0.0.2) is a
// support-library DialogFragment, which an AndroidX fragment manager cannot show. This one is an
// AndroidX DialogFragment over the platform time picker; only the members the app calls.
package com.sleepbot.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** A time picker dialog that reports the chosen hour of day and minute. */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        return newInstance(listener, hourOfDay, minute, is24HourMode, true);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode, boolean vibrate) {
        // The vibrate flag is ignored here, while the library uses it for haptic feedback on its
        // clock face.
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            hourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
            minute = savedInstanceState.getInt(KEY_MINUTE);
            is24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(requireContext(), (view, h, m) -> {
            hourOfDay = h;
            minute = m;
            if (listener != null) {
                // The listener gets a new, unattached view holding only the picked time, not the
                // clock face shown on screen as in the library.
                RadialPickerLayout picked = new RadialPickerLayout(requireContext(), null);
                picked.setTime(h, m);
                listener.onTimeSet(picked, h, m);
            }
        }, hourOfDay, minute, is24HourMode);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        outState.putInt(KEY_MINUTE, minute);
        outState.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
    }
}
