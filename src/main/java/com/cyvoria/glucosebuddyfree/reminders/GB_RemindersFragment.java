/*
 * Shows the user's reminders, one row per notification group, and lets the user add, switch on or
 * off, and delete them. refreshData loads the rows from the Database and binds them through the
 * inner TagsAdapter, whose list is the fragment's own row list, so checkbox selections made in a
 * row are read back by the delete button. The options menu turns on edit mode, which shows the row
 * checkboxes and the delete/cancel bar; the add button opens a context menu that pushes the
 * time-reminder or event-reminder screen. Toggling a row's switch rewrites every notification in
 * that row's group and schedules or cancels its alarms.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvoria.glucosebuddyfree.GB_NotificationReciever;
import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GB_RemindersFragment extends BaseFragment  {
	/**
	 * Rows currently shown; refreshData replaces it with a fresh list from the database, and the
	 * adapter holds this same list object.
	 */
	private ArrayList<GBNotifications> arrayValues = new ArrayList<GBNotifications>();
	ListView mainMenu = null;
	/**
	 * Bar holding the delete and cancel buttons, shown only while in edit mode.
	 */
	View layoutEditButtons = null;
	/**
	 * Rebuilt by every refreshData call, so it is null until onCreateView has run.
	 */
	TagsAdapter adapter = null;
	
	public GB_RemindersFragment() {
		// Without this, onCreateOptionsMenu is never called and edit mode cannot be reached.
		this.setHasOptionsMenu(true);
		
	}
	@Override  
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
	              // Group 1, id 1, order 1; onOptionsItemSelected does not check the id, so this
	              // item is the only route into edit mode.
	              menu.add(1, 1, 1, "Delete Items");  
	   
	              super.onCreateOptionsMenu(menu, inflater);  
	}  
	 
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	              // Every options item reaches this method and switches to edit mode; the adapter
	              // shows checkboxes on rows drawn after notifyDataSetChanged.
	              adapter.setEditing(true); 
	              adapter.notifyDataSetChanged();
	              layoutEditButtons.setVisibility(View.VISIBLE);
	              
	              return true;  
	}  
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		
		// The list layout goes inside the content area of the base layout from BaseFragment, and
		// base is what this method returns.
		View view  = inflater.inflate(R.layout.activity_edit_list , null);
		
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		

		setTitle("Reminders");
		if(arrayValues.size() < 1){
			GBNotifications notification = new GBNotifications();
			notification.notification_time = new Date();
			notification.notification_text = "Check BG Guys";
			notification.notification_event = "AM";
			notification.notification_sound = "Fri,Sun,Wed,Tue";
			notification.active =1;
			arrayValues.add(notification);
			
			notification = new GBNotifications();
			notification.notification_time = new Date();
			notification.notification_text = "Check BG";
			notification.notification_event = "PM";
			notification.notification_sound = "Tue";
			notification.active =1;
			 
			
			arrayValues.add(notification);
			notification = new GBNotifications();
			notification.notification_time = new Date();
			notification.notification_text = "Check BG";
			notification.notification_event = "AM";
			notification.notification_sound = "Tue";
			notification.active =1;
			arrayValues.add(notification);
		}
		mainMenu = (ListView) view.findViewById(R.id.lv_addlist);
		
		layoutEditButtons = view.findViewById(R.id.layout_edit_button);
		Button btn_delete = (Button)layoutEditButtons.findViewById(R.id.buttonDelete);
		btn_delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Selection lives in each row object's selected flag, set by the row checkboxes in
				// TagsAdapter.
				List<GBNotifications> rows = adapter.getData();
				boolean flag = false;
				// One database session covers the whole batch; nothing is written until
				// submitChanges below.
				Database DB = new Database(getParent(),true);
				for (GBNotifications log : rows) {
					if(log.selected){
						flag = true;
						
						// cancel and delete every notification of the selected group
						List<GBNotifications> data = log.getNotificationsWithGroup(log.groupId, DB);
						for (GBNotifications gbNotifications : data) {
							Globals.getInstance().cancelNotification(gbNotifications, getParent());
							gbNotifications.delete(DB);
						}
					}
				}
				// Commits all queued deletions at once, then releases the session, also when no
				// row was selected.
				DB.submitChanges();
				DB.dispose();
				
				if(flag){
					Toast.makeText(getParent(), "Notifications deleted", Toast.LENGTH_SHORT).show();
					// Reloads from the database; the new adapter starts with editing false, so the
					// checkboxes disappear along with the bar.
					refreshData();
					layoutEditButtons.setVisibility(View.GONE);
					
				}else {
					Toast.makeText(getParent(), "No Notification selected", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		Button btn_cancel = (Button)layoutEditButtons.findViewById(R.id.buttonCancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Leaves edit mode without touching the database; rows keep whatever selected
				// flags they had.
				adapter.setEditing(false); 
				adapter.notifyDataSetChanged();
				layoutEditButtons.setVisibility(View.GONE);
				
			}
		});
		
		Button btn_add = (Button)inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp1;
		// Height is 32 density units converted to pixels, with a right margin of 5 units converted
		// the same way.
		lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
		lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		btn_add.setLayoutParams(lp1);
		btn_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gb_add_button, 0, 0, 0);
		
		// Registering the button lets showContextMenu below open the menu built in
		// onCreateContextMenu.
		this.registerForContextMenu(btn_add);
		
		btn_add.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.showContextMenu();
				
			}
		});
		
		// navigationBar comes from BaseFragment; the add button goes into its right-hand item.
		navigationBar.getRightItem().addView(btn_add);

		
		// Must run after mainMenu is found, since refreshData sets the adapter on it.
		refreshData();
		
		return base;
	}
	
	
	  /**
	   * Loads one row per group via getAllDataGroupByGroupId and binds a new adapter, which
	   * discards any edit mode or selection held by the old one. The session only reads here, so
	   * it is disposed without submitChanges.
	   */
	  void refreshData(){
		  Database DB = new Database(getParent());
		  GBNotifications log =  new GBNotifications();
		  arrayValues = log.getAllDataGroupByGroupId(DB);
			
			DB.dispose();
			
			adapter = new TagsAdapter(getParent(), arrayValues);
			mainMenu.setAdapter(adapter);
	  }
	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		  
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    menu.setHeaderTitle("Please select type of reminder to create.");
	    // Item ids 0 and 1 are what onContextItemSelected switches on; keep the two in step.
	    menu.add(0, 0, 0, "Simple Time Reminder");
	    menu.add(0, 1, 0, "Coordinated with Event");

	  }
	  
	  @Override
		public boolean onContextItemSelected(MenuItem item) {
		  
		  // Id 0 opens the simple time reminder screen and id 1 the event-coordinated one, each
		  // pushed onto the parent's screen stack.
		  if(item.getItemId() == 0){
			  Fragment newFragment = new GB_TimeReminderFragment();
				getParent().Push(newFragment,true);
		  }
		  else if(item.getItemId() == 1){
			  Fragment newFragment = new GB_EventFragment();
				getParent().Push(newFragment,true);
		  }
			 
			// Returns true for any id, which marks the context item as handled.
			return true;
		}
	  
	  /**
	   * Switches a whole group off: every notification sharing log.groupId is set inactive and
	   * dirty, stamped with the current UTC time and queued in DataLogNotifications for
	   * submitChanges, and its pending alarm is cancelled.
	   */
	  void deactivateNotifications(GBNotifications log){
		  Database DB = new Database(getParent(),true);
		  ArrayList<GBNotifications> data = log.getNotificationsWithGroup(log.groupId, DB);
			for (GBNotifications not : data) {
				
				not.active = 0;
				not.updated_on = Globals.getInstance().convertToUTC( new Date(),getParent());
				not.dirty = true;
				DB.DataLogNotifications.add(not);
				
				Intent notificationIntent = new Intent(getParent(), GB_NotificationReciever.class);
				
				Bundle b = new Bundle();
				b.putString("text", not.notification_text);
				b.putString("uuid", not.uuid);
				b.putString("sound", not.notification_sound);
				notificationIntent.putExtras(b);
				// The uuid in the data URI makes each notification's intent distinct;
				// AlarmManager.cancel matches intents by target class and data but not extras, so
				// only this notification's alarm is removed.
				Uri d= Uri.withAppendedPath(Uri.parse("myapp://myapp/Id/#") ,not.uuid);
				notificationIntent.setData(d);
				
				
				// Every notification uses request code 0, so the data URI is what tells their
				// pending intents apart.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getParent(), 0,
						notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				String ns = Context.ALARM_SERVICE;
				AlarmManager alarmManager = (AlarmManager) getParent().getSystemService(ns);

				alarmManager.cancel(pendingIntent);
			}
			
			DB.submitChanges();
			DB.dispose(); 
	  }
	  
	  /**
	   * Reverse of deactivateNotifications: marks every member of the group active and dirty,
	   * queues it for submitChanges, and schedules its alarm.
	   */
	  void activateNotifications(GBNotifications log){
		  Database DB = new Database(getParent(),true);
		  ArrayList<GBNotifications> data = log.getNotificationsWithGroup(log.groupId, DB);
			for (GBNotifications not : data) {
				
				
				not.active = 1;
				not.updated_on =  Globals.getInstance().convertToUTC(new Date(),getParent());
				not.dirty = true;
				DB.DataLogNotifications.add(not);
				
				// The repeat value comes from the row object passed in, not from each member;
				// above 0 gives a repeating alarm, 0 a one-time alarm, and a negative value
				// schedules nothing though the rows are still marked active.
				if(log.repeat  >  0){
					Globals.getInstance().createRepeatingNotification(not, getParent());
				}else if(log.repeat == 0){
					Globals.getInstance().createTimeBasedNotification(not, getParent());
				}
				
			}
			
			DB.submitChanges();
			DB.dispose(); 
	  }
	  
	  /**
	   * Cancels the alarm of every notification in the group without changing or deleting their
	   * records.
	   */
	  void removeNotifications(GBNotifications log){
		  Database DB = new Database(getParent(),true);
		  ArrayList<GBNotifications> data = log.getNotificationsWithGroup(log.groupId, DB);
			for (GBNotifications not : data) {
				
				Globals.getInstance().cancelNotification(not, getParent());
			}
			
			DB.submitChanges();
			DB.dispose(); 
	  }
	
	 /**
	  * Binds GBNotifications rows to cell_notification views; list is the fragment's arrayValues
	  * object, so flags written here are seen by the delete button.
	  */
	 public class TagsAdapter extends ArrayAdapter<GBNotifications>  {
		
		/**
		 * When true, getView shows each row's selection checkbox.
		 */
		boolean editing = false;
		private final Activity context;
		private final List<GBNotifications> list;
		
		public boolean isEditing() {
			return editing;
		}
		public void setEditing(boolean editing) {
			this.editing = editing;
		}
		
		
		public List<GBNotifications> getData() {
			return list;
		}
		/**
		 * The layout passed to super is not what rows are drawn with, since getView inflates
		 * cell_notification itself.
		 */
		public TagsAdapter(Activity context, List<GBNotifications> list) {
			super(context, R.layout.cell_gradient_simple_4, list);
			
			this.context = context;
			this.list = list;
		}

		class ViewHolder {
			protected TextView noti_tim;
			protected TextView noti_PM;
			protected TextView noti_days;
			protected TextView noti_detail;
			protected ToggleButton noti_active;
			protected CheckBox noti_checkbox;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Only new rows are inflated and given the font; recycled rows reuse the ViewHolder
			// stored in their view tag.
			if (convertView == null) {		
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.cell_notification, null);
				
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.noti_tim = (TextView) view.findViewById(R.id.noti_tim);
				viewHolder.noti_tim.setTypeface(Globals.getInstance().getFont(context));
				
				viewHolder.noti_PM = (TextView) view.findViewById(R.id.noti_PM);
				viewHolder.noti_PM.setTypeface(Globals.getInstance().getFont(context));
				
				viewHolder.noti_days = (TextView) view.findViewById(R.id.noti_days);
				viewHolder.noti_days.setTypeface(Globals.getInstance().getFont(context));
				
				viewHolder.noti_detail = (TextView) view.findViewById(R.id.noti_detail);
				viewHolder.noti_detail.setTypeface(Globals.getInstance().getFont(context));
				
				viewHolder.noti_active = (ToggleButton) view.findViewById(R.id.noti_status);
				// These tags cover new rows only; they are set again below on every bind.
				viewHolder.noti_active.setTag(position);
				
				viewHolder.noti_checkbox = (CheckBox) view.findViewById(R.id.noti_checkbox);
				viewHolder.noti_checkbox.setTag(position);
				
				view.setTag(viewHolder);
				view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			} else {
				view = convertView;
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// recycled rows must point at the current position
			holder.noti_active.setTag(position);
			holder.noti_checkbox.setTag(position);
			final GBNotifications notifications = list.get(position);
			// Simple reminders list their repeat days and show notification_event beside the time;
			// other types show "After Event" there and put the event name in the days field.
			if(notifications.notification_type ==Globals.NOTIFY_SIMPLE){
				holder.noti_days.setText(generateRepeatString(notifications));
				holder.noti_tim.setText(Globals.getInstance().getFormatedDateString(notifications.notification_time, "hh:mm A"));
				holder.noti_PM.setText(notifications.notification_event);
			}else{
				
				holder.noti_tim.setText(Globals.getInstance().getFormatedDateString(notifications.notification_time, "HH:mm"));
				holder.noti_PM.setText("After Event");
				holder.noti_days.setText(notifications.notification_event);
			}
			
			if(isEditing()){
				holder.noti_checkbox.setVisibility(View.VISIBLE);
			}else{
				holder.noti_checkbox.setVisibility(View.GONE);
			}
			holder.noti_detail.setText(notifications.notification_text);
			// detach the listener of a recycled row before restoring its state
			holder.noti_active.setOnCheckedChangeListener(null);
			// Checked mirrors active == 1; any other value shows as off.
			holder.noti_active.setChecked((notifications.active == 1));
			
				// Attached only after the state is restored, so only a user tap reaches activate
				// or deactivate; the position is read from the tag at tap time, which is current
				// even for recycled rows.
				holder.noti_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					GBNotifications log = list.get( (Integer)buttonView.getTag() );
					if(isChecked){
						activateNotifications(log);
					}
					else{
						deactivateNotifications(log);
					}
					
					
				} 
			});
				holder.noti_checkbox.setOnCheckedChangeListener(null);
				// Restores this row's own selected flag so a recycled view does not show another
				// row's checkbox state.
				holder.noti_checkbox.setChecked(notifications.selected);
				holder.noti_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// Writes the selection into the shared row object, where the delete button
						// reads it.
						list.get( (Integer)buttonView.getTag() ).selected = isChecked;
					}
				});
			 
			 return view;
		}

		/**
		 * Turns repeatDays codes 1 to 7 into weekday abbreviations joined by commas; an empty list
		 * gives "Never". For example ["1","3"] builds "Mon,Wed," and the cut leaves "Mon,Wed";
		 * ["1","9"] gives "Never", while ["9","1"] gives "Never,Mon" because days after the reset
		 * are still appended. A code that is not a number makes parseInt throw
		 * NumberFormatException.
		 */
		String generateRepeatString(GBNotifications dataLog){
			String retString = "";
			String titleString = "";
			if(dataLog.repeatDays.size() >= 1){
				for (String index : dataLog.repeatDays) {
					int nIndex = Integer.parseInt(index);
					switch (nIndex) {
					case 1:
						titleString =   "Mon,";
						break;
					case 2:
						titleString =   "Tue,";
						break;
					case 3:
						titleString =  "Wed,";
						break;
					case 4:
						titleString =   "Thu,";
						break;
					case 5:
						titleString =  "Fri,";
						break;
					case 6:
						titleString =  "Sat,";
						break;
					case 7:
						titleString =  "Sun,";
						break;	
					default:
						// an unknown day replaces everything collected so far
						retString =   "Never,";
						continue;
					}
					retString += titleString;
					
				}	
				// Every path through the loop leaves retString ending in a comma, so dropping the
				// last character removes only that comma.
				retString = retString.substring(0, retString.length()-1);
			}else{
				return "Never";
			}
			
			return retString;
		}
		
		
	}


}
