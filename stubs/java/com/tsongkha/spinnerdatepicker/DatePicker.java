// Stand-in for SpinnerDatePicker written for this app: only the members the app calls.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Day, month and year spinners side by side; the day spinner follows the month's length. */
public class DatePicker extends LinearLayout {
    private final NumberPicker day;
    private final NumberPicker month;
    private final NumberPicker year;

    DatePicker(Context context, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        setOrientation(HORIZONTAL);
        // The spinners always run day, month, year, whereas the library orders them by the
        // locale's date format.
        this.day = addSpinner(context, 1, 31, null);
        this.month = addSpinner(context, 0, 11, DateFormatSymbols.getInstance().getShortMonths());
        this.year = addSpinner(context, 1900, Calendar.getInstance().get(Calendar.YEAR) + 100, null);
        this.year.setValue(year);
        this.month.setValue(monthOfYear);
        updateDays();
        this.day.setValue(dayOfMonth);
        NumberPicker.OnValueChangeListener listener = (picker, oldValue, newValue) -> updateDays();
        this.month.setOnValueChangedListener(listener);
        this.year.setOnValueChangedListener(listener);
    }

    private NumberPicker addSpinner(Context context, int min, int max, String[] labels) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (labels != null) {
            String[] shown = new String[max - min + 1];
            System.arraycopy(labels, 0, shown, 0, shown.length);
            picker.setDisplayedValues(shown);
        }
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void updateDays() {
        int days = new GregorianCalendar(year.getValue(), month.getValue(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setMaxValue(days);
    }

    int getYear() {
        return year.getValue();
    }

    int getMonth() {
        return month.getValue();
    }

    int getDayOfMonth() {
        return day.getValue();
    }
}
