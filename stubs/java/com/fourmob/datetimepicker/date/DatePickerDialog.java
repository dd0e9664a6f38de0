// Stand-in for flavienlaurent datetimepicker's date dialog: the served build (0.0.2) is a
// support-library DialogFragment, which an AndroidX fragment manager cannot show. This one is an
// AndroidX DialogFragment over the platform date picker; only the members the app calls.
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/** A date picker dialog that reports the chosen year, month (0-based) and day. */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    private static final String KEY_SELECTED_YEAR = "year";
    private static final String KEY_SELECTED_MONTH = "month";
    private static final String KEY_SELECTED_DAY = "day";
    private static final String KEY_YEAR_START = "year_start";
    private static final String KEY_YEAR_END = "year_end";

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private int minYear = 1900;
    private int maxYear = 2100;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        return newInstance(listener, year, month, day, true);
    }

    /**
     * vibrate is ignored in this stub, as is setVibrate below, while in the library it turns on
     * haptic feedback when a date is touched.
     */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
                                               boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setYearRange(int minYear, int maxYear) {
        if (maxYear <= minYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public void setVibrate(boolean vibrate) {
    }

    /**
     * This does nothing here: the platform dialog reports a date only when its positive button is
     * pressed, while the library's flag makes one tap on a day close the dialog and report it.
     */
    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(KEY_SELECTED_YEAR);
            month = savedInstanceState.getInt(KEY_SELECTED_MONTH);
            day = savedInstanceState.getInt(KEY_SELECTED_DAY);
            minYear = savedInstanceState.getInt(KEY_YEAR_START);
            maxYear = savedInstanceState.getInt(KEY_YEAR_END);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireContext(),
                (view, y, m, d) -> {
                    year = y;
                    month = m;
                    day = d;
                    if (listener != null) {
                        listener.onDateSet(this, y, m, d);
                    }
                }, year, month, day);
        Calendar min = Calendar.getInstance();
        min.set(minYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_YEAR, year);
        outState.putInt(KEY_SELECTED_MONTH, month);
        outState.putInt(KEY_SELECTED_DAY, day);
        outState.putInt(KEY_YEAR_START, minYear);
        outState.putInt(KEY_YEAR_END, maxYear);
    }
}
