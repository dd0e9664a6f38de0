package com.cyvoria.glucosebuddyfree.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Wraps the platform DatePickerDialog. The date the user picks is handed to dateListener through
 * DatePicker_onSet.
 */
public class DatePickerDialogue extends DialogFragment {

	private Date currentDate = new Date();

	 private IDatePicker dateListener=null;

	 private DatePickerDialog.OnDateSetListener datePickerListener 
     = new DatePickerDialog.OnDateSetListener() {

 // called when the user sets a date in the dialog
 @Override
public void onDateSet(DatePicker view, int year, int monthOfYear,
         int dayOfMonth) {
	 // The Calendar starts from now, so the returned Date carries the current time of day, not
	 // midnight.
	 Calendar newDate = Calendar.getInstance();
	 // The picker's monthOfYear and Calendar's month are both zero-based, so it passes through
	 // unchanged.
	 newDate.set(year, monthOfYear, dayOfMonth);
	 // With no dateListener set, as after recreation, the date is not passed on.
	 if (dateListener != null) dateListener.DatePicker_onSet(newDate.getTime());
 }
};
 public Date getCurrentDate() {
  return currentDate;
 }

 public void setCurrentDate(Date currentDate) {
  this.currentDate = currentDate;
 }

 @Override
 public Dialog onCreateDialog(Bundle savedInstanceState) {
	 
	 Calendar newDate = Calendar.getInstance();
	 newDate.setTime(currentDate);
	 
	 // start the date picker at currentDate
	 DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(),datePickerListener, newDate
			 .get(Calendar.YEAR), newDate.get(Calendar.MONTH),
			 newDate.get(Calendar.DAY_OF_MONTH));

	 return pickerDialog;

 }
/**
 * @return the dateListener
 */
public IDatePicker getDateListener() {
	return dateListener;
}

/**
 * @param dateListener the dateListener to set
 */
public void setDateListener(IDatePicker dateListener) {
	this.dateListener = dateListener;
}}
