/*
 * Builds the reminder editor: a four-row table for repeat days, sound, label and time, plus a Save
 * button that stores the reminder in the database and schedules it. Each row pushes an editor
 * fragment that is given the same GBNotifications object, and those editors change it in place
 * before popping back. savePressed turns that object into one of two things. With repeat days it
 * makes one record per chosen weekday, all sharing a group id. Without them it makes a single
 * one-off record whose time is pushed into the future, then closes the screen.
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

public class GB_TimeReminderFragment extends BaseFragment{
	
	TextView lblDate=null;
	
	/**
	 * Shared draft reminder. It is created with defaults the first time the view is built, then
	 * passed by reference to every editor fragment.
	 */
	GBNotifications dataLog=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//Create default Notification
		if(dataLog==null){
			dataLog = new GBNotifications();
			dataLog.notification_sound = "Alarm Clock 1";
			dataLog.notification_text = "Check BG";
			dataLog.repeatDays  =new ArrayList<String>();
			dataLog.notification_type = Globals.NOTIFY_SIMPLE;
			dataLog.active = 1;
			// Starts as the current moment. The Time row shows it, and the time editor replaces
			// only the hour and minute.
			dataLog.notification_time = new Date();
			dataLog.notification_event = "";
		}//dataLog
		
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_timereminder,null);
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("Reminders");
		
		TextView _detail  =(TextView)view.findViewById(R.id.detail); 
		_detail.setText("A simple approach to Local Notification reminders");

		TableLayout tbl_main = (TableLayout) view.findViewById( R.id.tbl_main );

		//Repeat row setup	
		TableRow tr_0 = new TableRow(getParent());
		tr_0.setTag(0);
		
		View v = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView title = (TextView)v.findViewById(R.id.cell_gradient_simple_title);
		title.setTypeface(Globals.getInstance().getFont(getParent()));
		title.setText("Repeat");
		// lblDate is reassigned for each row, so after onCreateView it refers only to the Time
		// row's detail label.
		lblDate = (TextView)v.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(generateRepeatString());

		tr_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GB_RepeatFragment newFragment=new GB_RepeatFragment();
				newFragment.setDataLog(dataLog);
				getParent().Push(newFragment,true);
			}//onClick
		});//tr_0

		tr_0.addView(v);
		// Row backgrounds are chosen by position: top for the first row, middle for the two inner
		// rows, bottom for the last.
		v.setBackgroundResource(R.drawable.ic_cell_gradient_top);
		//End Repeat Row
		
		//Sound row setup
		TableRow tr_1 = new TableRow(getParent());
		tr_1.setTag(1);
		
		v = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		title = (TextView)v.findViewById(R.id.cell_gradient_simple_title);
		title.setTypeface(Globals.getInstance().getFont(getParent()));
		title.setText("Sound");
		lblDate = (TextView)v.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(dataLog.notification_sound);
		
			tr_1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {

				GB_SoundFragment newFragment=new GB_SoundFragment();
                newFragment.setDataLog(dataLog);
				getParent().Push(newFragment,true);
			}//onClick
		});//tr_1
		tr_1.addView(v);
		v.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		//End Sound row
		
		//Text row setup
		TableRow tr_2= new TableRow(getParent());
		tr_2.setTag(1);
		
		v = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		title = (TextView)v.findViewById(R.id.cell_gradient_simple_title);
		title.setTypeface(Globals.getInstance().getFont(getParent()));
		title.setText("Label");
		lblDate = (TextView)v.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(dataLog.notification_text);

        tr_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                GB_LabelFragment newFragment=new GB_LabelFragment();
                newFragment.setDataLog(dataLog);
                getParent().Push(newFragment,true);
            }//onClick
        });//tr_2
		
		tr_2.addView(v);
		v.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		//End Text row
		
		//Time row setup
		TableRow tr_3 = new TableRow(getParent());
		tr_3.setTag(1);
		
		v = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		title = (TextView)v.findViewById(R.id.cell_gradient_simple_title);
		title.setTypeface(Globals.getInstance().getFont(getParent()));
		title.setText("Time");
		lblDate = (TextView)v.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.notification_time, "hh:mm A"));

        tr_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GB_TimeFragment newFragment=new GB_TimeFragment();
                newFragment.setDataLog(dataLog);
                // The reminder row always opens the picker in 12-hour mode, which also makes the
                // picker's title ask for a clock time.
                newFragment.setIs24hr(false);
                getParent().Push(newFragment,true);
            }//onClick
        });//_tr_3
		
		tr_3.addView(v);
		v.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		//End Time row

		
		//Add rows to the table
		tbl_main.addView(tr_0);
		tbl_main.addView(tr_1);
		tbl_main.addView(tr_2);
		tbl_main.addView(tr_3);
		
		//Setup bar buttons
		Button save = (Button)inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		params.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		save.setLayoutParams(params);
		save.setText("Save");
		save.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.getRightItem().addView(save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			savePressed();
			}
		});//End save click

		return base;
	}//onCreateView
	
	/**
	 * Maps each stored weekday number to a short name, with 1 for Monday through 7 for Sunday, and
	 * joins the names with commas. For example, ["1","3","5"] gives "Mon,Wed,Fri". Each entry must
	 * parse as an int, numbers outside 1 to 7 add nothing, and an empty list gives "Never".
	 */
	String generateRepeatString(){
		if (dataLog.repeatDays.size() >= 1) {
			String retString = "";
			for(String day : dataLog.repeatDays){

				switch(Integer.parseInt(day))
				{
					case 1:
						retString += "Mon,";
						break;
					case 2:
						retString += "Tue,";
						break;
					case 3:
						retString += "Wed,";
						break;
					case 4:
						retString += "Thu,";
						break;
					case 5:
						retString += "Fri,";
						break;
					case 6:
						retString += "Sat,";
						break;
					case 7:
						retString += "Sun,";
						break;
				}//switch
			}//for each
			// Removes the comma left after the last day name.
			return retString.substring(0,retString.length()-1);
		}//if

		return "Never";
	}
	
	void savePressed(){


		// Opened before either branch, so both kinds of record go through one Database object that
		// is submitted and disposed at the end.
		Database DB=new Database(getParent(),true);

		//Repeat Notifications
		if (dataLog.repeatDays.size()>0)
		{
			// Every per-day record shares this one group id, which ties them together as one
			// reminder, while each record gets its own uuid.
			String group_id=Globals.getInstance().getUUID();
			for(String day : dataLog.repeatDays)
			{
				GBNotifications log=new GBNotifications();
				log.notification_sound=dataLog.notification_sound;
				log.notification_text=dataLog.notification_text;
				// The repeat field holds the weekday number. Choosing Mon, Wed and Fri gives three
				// records with repeat 1, 3 and 5, and one repeating notification each.
				log.repeat=Integer.parseInt(day);
				log.active=1;
				// Every record keeps the draft's full date and time as they are. Unlike the single
				// case, no past time is moved forward here.
				log.notification_time=dataLog.notification_time;
				log.notification_type=Globals.NOTIFY_SIMPLE;
				log.uuid=Globals.getInstance().getUUID();
				log.created_on=Globals.getInstance().convertToUTC(new Date(), getParent());
				log.updated_on=Globals.getInstance().convertToUTC(new Date(), getParent());
				log.groupId=group_id;

				//Insert this into DB
				DB.DataLogNotifications.add(log);
				Globals.getInstance().createRepeatingNotification(log, getParent());

			}//for
		}else//if
		{
			//Saving a Single Message
			dataLog.uuid=Globals.getInstance().getUUID();
			dataLog.created_on=Globals.getInstance().convertToUTC(new Date(), getParent());
			dataLog.updated_on=Globals.getInstance().convertToUTC(new Date(), getParent());
			dataLog.groupId=Globals.getInstance().getUUID();
			// A repeat value of 0 marks the single, non-repeating reminder.
			dataLog.repeat=0;

			// A clock time already passed today is moved to the same time on the next day.
			while(dataLog.notification_time.getTime()<new Date().getTime()){
				Calendar cal=Calendar.getInstance();
				cal.setTime(dataLog.notification_time);
				cal.add(Calendar.DAY_OF_MONTH,1);
				dataLog.notification_time=cal.getTime();
			}

			//Insert this into DB
			DB.DataLogNotifications.add(dataLog);

            //Create Local Notification if not in past
            long when=dataLog.notification_time.getTime();
            Date current=new Date();

            // A time that had passed was moved to the next day above, so the reminder is scheduled
            // here.
            if(when>=current.getTime()){
                Globals.getInstance().createTimeBasedNotification(dataLog, getParent());
            }
		}
		
		//Save changes and pop
		DB.submitChanges();
		DB.dispose();

		getParent().Pop();
	}//savePressed
}//class
