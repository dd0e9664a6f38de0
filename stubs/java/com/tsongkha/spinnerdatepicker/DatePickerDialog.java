// Stand-in for SpinnerDatePicker written for this app: only the members the app calls.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;

/** A dialog holding the spinners; OK reports the date shown (month from 0). */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        DatePicker picker = new DatePicker(getContext(), year, monthOfYear, dayOfMonth);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            picker.clearFocus();
            if (callback != null) callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> cancel());
    }
}
