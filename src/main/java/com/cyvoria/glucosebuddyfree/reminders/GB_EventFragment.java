/*
 * Builds the form for a reminder tied to an event, as four tappable rows showing the event, sound,
 * label and delay after the event. Each row pushes an editor fragment and gives it the same
 * dataLog object, so the editors change this fragment's record in place. dataLog gets its defaults
 * only while it is null, so when this same instance builds its view again the edited values are
 * shown. A Save button in the navigation bar runs savePressed, which stores the record as a new
 * notification and pops this screen.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GB_EventFragment extends BaseFragment
{
	TextView lblDate=null;
	/**
	 * Reminder record shared with every editor screen pushed from this form; the editors write
	 * their changes straight into it.
	 */
	GBNotifications dataLog=null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		if (dataLog ==null) {
			dataLog = new GBNotifications();
			dataLog.notification_event = "Before Breakfast";
			dataLog.notification_sound = "Alarm Clock 1";
			dataLog.notification_text  = "Check BG";
			dataLog.repeatDays = new ArrayList<String>();
			dataLog.notification_type = Globals.NOTIFY_EVENT;
			dataLog.active = 1;
			
			// Only the hour and minute matter, because they are read as a delay after the event;
			// the defaults give a two-hour delay, shown as "02:00 ".
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 2);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			dataLog.notification_time = c.getTime();
			
		}
		
        LinearLayout base = (LinearLayout)super.onCreateView(inflater, container,savedInstanceState);
        
        // Setup layout and content
        View view = inflater.inflate(R.layout.activity_timereminder,null);

        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);

        this.setTitle("Reminders");
        
    	TableLayout tbl_main = (TableLayout)view.findViewById(R.id.tbl_main);
    	TableRow row1,row2, row3, row4;
    	View row;
    	
    	row1=new TableRow(getParent());
    	row1.setTag(0);
		
		row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView cell_default_title=(TextView)row.findViewById(R.id.cell_gradient_simple_title);
		cell_default_title.setTypeface(Globals.getInstance().getFont(getParent()));
		cell_default_title.setText("Event");

		// lblDate is reassigned for each row and ends up pointing at the fourth row's detail text.
		lblDate=(TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(dataLog.notification_event);

		// Pushes the event chooser, which edits dataLog.notification_event directly.
		row1.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) {
    			GB_SelectEventFragment newFragment = new GB_SelectEventFragment();
   				newFragment.setDataLog(dataLog);
    			getParent().Push(newFragment, true);
    		}
    	});
		
		row1.addView(row);
		// The top, middle and bottom drawables on the four rows make them look like one grouped
		// block.
		row.setBackgroundResource(R.drawable.ic_cell_gradient_top);

		
    	row2=new TableRow(getParent());
    	row2.setTag(1);
		
		row=inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView cell_default_title2=(TextView)row.findViewById(R.id.cell_gradient_simple_title);
		cell_default_title2.setTypeface(Globals.getInstance().getFont(getParent()));
		cell_default_title2.setText("Sound");
		
		lblDate=(TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText( dataLog.notification_sound );
		
		row2.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) {			
    			GB_SoundFragment newFragment = new GB_SoundFragment();
    			newFragment.setDataLog(dataLog);
    			getParent().Push(newFragment, true);
    		}
    	});
		
		row2.addView(row);
		row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

		
    	row3=new TableRow(getParent());
    	row3.setTag(1);
		
		row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView cell_default_title3 = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
		cell_default_title3.setTypeface(Globals.getInstance().getFont(getParent()));
		cell_default_title3.setText("Label");

		lblDate=(TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(dataLog.notification_text);

		row3.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{			
    			GB_LabelFragment newFragment = new GB_LabelFragment();
				newFragment.setDataLog(dataLog);
    			getParent().Push(newFragment, true);
    		}
    	});
		
		row3.addView(row);
		row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

		
    	row4=new TableRow(getParent());
    	row4.setTag(1);

		row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView cell_default_title4=(TextView)row.findViewById(R.id.cell_gradient_simple_title);
		cell_default_title4.setTypeface(Globals.getInstance().getFont(getParent()));
		cell_default_title4.setText("How Long After Event?");

		lblDate=(TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		// "HH" shows the hour-of-day field, which here is read as a duration.
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.notification_time, "HH:mm "));

		row4.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v) 
    		{			
    			GB_TimeFragment newFragment = new GB_TimeFragment();
   				newFragment.setDataLog(dataLog);
    			// The time picker runs in 24-hour mode so that the hour reads as a delay rather
    			// than a time of day.
    			newFragment.setIs24hr(true);
    			getParent().Push(newFragment, true);
    		}
    	});
		
		
		row4.addView(row);
		row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		
		
		
		tbl_main.addView(row1);
		tbl_main.addView(row2);
		tbl_main.addView(row3);
		tbl_main.addView(row4);

		Button add = (Button) inflater.inflate(R.layout.bar_button, null);
		// Height of 32 and right margin of 5 go through convertToPixels; the left margin of 5 is
		// used as raw pixels.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		lp2.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		add.setLayoutParams(lp2);
		add.setText("Save");
		add.setBackgroundResource(R.drawable.ic_button_gradient_blue);

		navigationBar.getRightItem().addView(add);
    	add.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v) 
    		{
    			savePressed();
    		}
    	});		
        return base;
	}

	/**
	 * Gives the record a new uuid and groupId, UTC created and updated stamps and a repeat of -1,
	 * then adds it as a new row. Each Save therefore inserts another record and never updates an
	 * existing one. submitChanges runs before dispose so the row is written before the database is
	 * released, and only then does the screen pop.
	 */
	void savePressed() 
	{
		Database DB = new Database (this.getParent(), true);	
		
		dataLog.uuid = Globals.getInstance().getUUID();
		dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
		dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
		dataLog.groupId=Globals.getInstance().getUUID();
		dataLog.repeat=-1;
		DB.DataLogNotifications.add(dataLog);
		
	    DB.submitChanges();
	    DB.dispose();
	    
	    this.getParent().Pop();
	}	
}
