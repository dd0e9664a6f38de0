/*
 * Edits the hour and minute of a shared GBNotifications time with a TimePicker, then writes the
 * result back and pops to the previous screen. Before the view is built, setDataLog must be called
 * with an object whose notification_time is set. setIs24hr chooses both the picker's 24-hour mode
 * and which question the title asks.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.Calendar;
import java.util.Date;

public class GB_TimeFragment extends BaseFragment {

	GBNotifications dataLog=null;
	TimePicker timePicker=null;
	/**
	 * This is a boxed Boolean, and getIs24hr is unboxed twice in onCreateView, so setting it to
	 * null would throw there.
	 */
	Boolean is24hr=false;

	public GBNotifications getDataLog() {
		return dataLog;
	}

	public void setDataLog(GBNotifications dataLog) {
		this.dataLog = dataLog;
	}

	public Boolean getIs24hr() {
		return is24hr;
	}

	public void setIs24hr(Boolean is24hr) {
		this.is24hr = is24hr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.time_picker,null);
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);


		setTitle("Time");
		timePicker = (TimePicker) view.findViewById(R.id.timePicker1);

		Calendar newDate = Calendar.getInstance();
		// Only the hour and minute are read from the stored date. Its day is dropped here and
		// replaced by today's when Done is pressed.
		newDate.setTime(dataLog.notification_time);

		timePicker.setIs24HourView(getIs24hr());

		timePicker.setCurrentHour(newDate.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(newDate.get(Calendar.MINUTE));

		TextView txt_Title = (TextView)view.findViewById(R.id.title);
		// In 24-hour mode the title asks for a delay after an event rather than a clock time, so
		// the same picker stands for a duration.
		if(getIs24hr()){	txt_Title.setText("How long after your event is entered would you like us to send your reminders?"); }
		else{	txt_Title.setText("At what time would you like us to send you reminders?");	}

		//Setup bar buttons
		Button save_1 = (Button)inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		params_1.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		save_1.setLayoutParams(params_1);
		save_1.setText("Done");
		save_1.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.getRightItem().addView(save_1);

		save_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the hour and minute come from the picker. The date is taken from now,
				// and seconds and milliseconds are zeroed. Picking 07:30 at 14:05:42 gives
				// today at 07:30:00, which has already passed.
				Calendar newDate = Calendar.getInstance();
				newDate.setTime(new Date());
				newDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				newDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				newDate.set(Calendar.SECOND, 0);
				newDate.set(Calendar.MILLISECOND, 0);

				// The shared object is changed in place, so the fragment that pushed this one sees
				// the new time without any return value.
				dataLog.notification_time = newDate.getTime();

				//pop back
				getParent().Pop();
			}//onClick
		});//onClick

		return base;
	}//onCreateView

}//class
