/*
 * Dialog fragment with a date picker and a time picker, both started at currentDate. It reports
 * the chosen moment to an IDatePicker when Set is pressed, or a cancel when Cancel is pressed.
 * currentDate must be set before the view is created, because onCreateView hands it to
 * Calendar.setTime. The date listener and the Set button both write into returnVal, which is then
 * passed on as a Date.
 */
package com.cyvoria.glucosebuddyfree.common;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cyvoria.glucosebuddyfree.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialogue extends DialogFragment {

	protected IDatePicker datePickerListner;

	public void setDatePickerListner(IDatePicker datePickerListner) {
		this.datePickerListner = datePickerListner;
	}

	Date currentDate = null;
	int dateIndex = 0;
	Calendar returnVal;
	DatePicker datepicker = null;
	TimePicker timepicker = null;

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		getDialog().setTitle("Please select ");
		// returnVal starts as a copy of currentDate, so its seconds and milliseconds are never
		// touched by the pickers and carry through to the result.
		returnVal = Calendar.getInstance();
		returnVal.setTime(currentDate);

		// newDate only seeds the widgets; the result is kept apart in returnVal.
		Calendar newDate = Calendar.getInstance();
		newDate.setTime(currentDate);

		View view = inflater.inflate(R.layout.date_time_picker, null);

		datepicker = (DatePicker) view.findViewById(R.id.datePicker1);
		timepicker = (TimePicker) view.findViewById(R.id.timePicker1);

		datepicker.init(newDate.get(Calendar.YEAR),
				newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						returnVal.set(Calendar.MONTH, monthOfYear);
						returnVal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						returnVal.set(Calendar.HOUR_OF_DAY, timepicker.getCurrentHour());
						returnVal.set(Calendar.MINUTE, timepicker.getCurrentMinute());
						returnVal.set(Calendar.YEAR, year);

					}
				});

		timepicker.setCurrentHour(newDate.get(Calendar.HOUR_OF_DAY));
		timepicker.setCurrentMinute(newDate.get(Calendar.MINUTE));

		Button Set = (Button) view.findViewById(R.id.buttonSet);
		Button Cancel = (Button) view.findViewById(R.id.buttonCancel);

		Set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hour and minute are read again here because only date changes have a listener;
				// time changes do not.
				returnVal.set(Calendar.HOUR_OF_DAY, timepicker.getCurrentHour());
				returnVal.set(Calendar.MINUTE, timepicker.getCurrentMinute());
				// With no datePickerListner set, as after recreation, the dialog just closes.
				if (datePickerListner != null) datePickerListner.DatePicker_onSet(returnVal.getTime());
				DateTimePickerDialogue.this.dismiss();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (datePickerListner != null) datePickerListner.DatePicker_onCancel();
				DateTimePickerDialogue.this.dismiss();
			}
		});
		return view;
	}

}
