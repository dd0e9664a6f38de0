/*
 * Screen for adding or editing one blood glucose reading, held in the dataLog record. setLogId
 * must be called before onCreateView, which picks the mode: a logId below 1 starts a fresh record
 * through resetLog and shows Save, while a positive id loads the stored record and shows Update
 * and Delete. onResume calls refreshData, which rebuilds the date, notes and BG rows from dataLog,
 * and their listeners write every edit straight back into dataLog. Readings are kept in mmol/L and
 * converted on input and display when the user's units are mg/dL.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.common.DateTimePickerDialogue;
import com.cyvoria.glucosebuddyfree.common.GB_Keyboard;
import com.cyvoria.glucosebuddyfree.common.IDatePicker;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GB_BG_Fragment extends BaseFragment implements IAddLog{
	
	
	/**
	 * Static, so every instance shares this list and fills it once; resetLog uses index 0 as the
	 * default event.
	 */
	private final static ArrayList<String> arrayValues = new ArrayList<String>();
	GB_Keyboard keyboard = null;
	TextView lblDate = null;
	/**
	 * The BG row that onRowClick marked selected; it is cleared when the BG field loses focus.
	 */
	View selectedView = null;

	/**
	 * 0 or below means a new entry; any positive value is the id of a stored log to edit.
	 */
	private int logId = 0;
	/**
	 * Working record: text watchers, the date picker, save and update all write into this one
	 * object.
	 */
	private GBLogs dataLog = null;

	EditText txtBG = null;
	EditText txtNotes = null;
	
	TableLayout tbl_main = null;
	
	@Override
	public void onResume() {
		super.onResume();
		
    	// Depends on onCreateView having already set tbl_main and dataLog.
    	refreshData();
    	
    	// New entries reread the shared new-entry date, which the date picker updates through
    	// setNELogDate, so the label matches the last chosen date.
    	if(this.getLogId() < 1) {
    		dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
    		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
       	}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Hides the system keyboard that the notes field may have opened.
		InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtNotes.getWindowToken(),0);
	}
	
	
	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_addlog, null);

		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("BG");
		
		// Create event values
		if(arrayValues.size() < 1) {
			arrayValues.add("Out Of Bed");
			arrayValues.add("Before Breakfast");
			arrayValues.add("After Breakfast");
			arrayValues.add("Before Lunch");
			arrayValues.add("After Lunch");
			arrayValues.add("Before Dinner");
			arrayValues.add("After Dinner");
			arrayValues.add("Before Bed");
			arrayValues.add("During Night");
			arrayValues.add("After Bed");
			arrayValues.add("Before Snack");
			arrayValues.add("After Snack");
			arrayValues.add("Before Activity");
			arrayValues.add("During Activity");
			arrayValues.add("After Activity");
			arrayValues.add("Other");
		}
		
		// The keyboard is created for each new view so it is wired to the current layout.
		keyboard = new GB_Keyboard(this.getParent(), view.findViewById(R.id.keyboard), arrayValues);

		// mmol/L readings need a decimal key (e.g. 5.6); mg/dL readings are whole numbers.
		if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mmol/L"))
			keyboard.setDecimal(true);
		else
			keyboard.setDecimal(false);
		
		if(this.getLogId() < 1) {
			Button done = (Button) inflater.inflate(R.layout.bar_button, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
			lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
			done.setLayoutParams(lp);
			done.setText("Save");
			done.requestFocus();
			navigationBar.getRightItem().addView(done);
			
			// Saving is routed through the hosting AddLogTabActivity instead of calling save here.
			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((AddLogTabActivity) getParent().getTabActivity()).savePressed();
				}				
			});
			
			// Must run after the keyboard is created, because resetLog sets the keyboard's
			// selected event.
			resetLog();
		} else {
			// Loads the stored log by id, and the database is disposed as soon as the record is
			// read.
			Database DB = new Database(getParent());
			this.dataLog = new GBLogs(this.getLogId(), DB);
			DB.dispose();
			
			Button done = (Button) inflater.inflate(R.layout.bar_button, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
			lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
			done.setLayoutParams(lp);
			done.setText("Update");
			done.requestFocus();
			navigationBar.getRightItem().addView(done);

			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					update();				
				}				
			});
			
			// Add Delete button
			Button done1 = (Button) inflater.inflate(R.layout.bar_button, null);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
			lp1.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
			done1.setLayoutParams(lp1);
			done1.setText("Delete");
			navigationBar.getLeftItem().addView(done1);

			done1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delete();
				}
			});
			
			// Shows the stored event on the keyboard so that update writes it back unchanged
			// unless the user picks another.
			keyboard.setSelectedEvent(this.dataLog.event);
		}
		
		tbl_main = (TableLayout) view.findViewById(R.id.tbl_main);
		baseLayout = base;
		
		return baseLayout;
	}


	public void refreshData() {
    	LayoutInflater inflater = getParent().getLayoutInflater();
			
		// Clearing first keeps repeated onResume calls from stacking duplicate rows.
		tbl_main.removeAllViews();
		
		// Date Row
		TableRow row1 = new TableRow(getParent());
		row1.setClickable(true);
		row1.setTag(0);
		View row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		
		TextView txt = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date & Time");
		
		lblDate = (TextView) row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(Globals.getInstance().getFormatedDateString(this.dataLog.reading_on, getResources().getString(R.string.date_format_log)));
		lblDate.setTextSize(16);

		row1.setBackgroundResource(R.drawable.ic_cell_gradient_top);
		// Opens a picker preset to the record's current reading time.
		row1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				newFragment.setDatePickerListner(new IDatePicker() {
					@Override
					public void DatePicker_onSet(Date date) {
						lblDate.setText(Globals.getInstance().getFormatedDateString(date, getResources().getString(R.string.date_format_log)));
						// Only new entries store the choice in the shared new-entry date, which
						// onResume and save read back later.
						if(getLogId() < 1)
							Globals.getInstance().setNELogDate(date, getParent());
						dataLog.reading_on = date;
					}

					@Override
					public void DatePicker_onCancel() {
					}
				});
				newFragment.setCurrentDate(dataLog.reading_on);
				getParent().showDialog(newFragment);
			}
		});
		
		row1.addView(row);
		
		TableRow row2 = new TableRow(getParent());
		row2.setTag(1);
		row2.setClickable(true);
		row = inflater.inflate(R.layout.cell_gradient_editable, null);
		
		TextView lblNotes = (TextView) row.findViewById(R.id.cell_gradient_simple_tit);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotes.setText("Notes");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lblNotes.getLayoutParams();
		lp.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);
		lblNotes.setLayoutParams(lp);

		txtNotes = (EditText) row.findViewById(R.id.cell_gradient_simple_edit);
		txtNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		txtNotes.setText(this.dataLog.notes);
		txtNotes.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the record's notes current on every keystroke.
				dataLog.notes = s.toString();
			}
		});
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtNotes.getLayoutParams();
		row2.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		row2.addView(row);
		
		TableRow row3 = new TableRow(getParent());
		row3.setTag(2);
		row3.setClickable(true);
		// Tapping anywhere on the BG row moves focus into its field.
		row3.setOnClickListener(onRowClick);
		row = inflater.inflate(R.layout.cell_add_log, null);
		
		TextView lblWeight = (TextView) row.findViewById(R.id.cell_gradient_simple_tit);
		lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
		lblWeight.setText("BG (" + Globals.getInstance().getBGUnits(getParent()) + "):");
		
		txtBG = (EditText) row.findViewById(R.id.cell_gradient_simple_edit);
		// TYPE_NULL keeps the system keyboard from handling input, so text comes from GB_Keyboard.
		txtBG.setInputType(InputType.TYPE_NULL);
		// A value of 0 means no reading, so the field stays blank. Otherwise the stored mmol/L
		// value is shown with one decimal, or converted to mg/dL with none.
		if(this.dataLog.log_value > 0) {
			if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mmol/L"))
				txtBG.setText(String.format(Locale.US, "%.1f", dataLog.log_value));
			else
				txtBG.setText(String.format(Locale.US, "%.0f", Globals.getInstance().mmolL_mgdL(dataLog.log_value)));
		}
		
		// Caps the length per unit: 5 characters fits a value such as "33.4" in mmol/L, and 3
		// digits fits mg/dL values up to 999.
		InputFilter[] FilterArray = new InputFilter[1];
		if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mmol/L"))
			FilterArray[0] = new InputFilter.LengthFilter(5);
		else
			FilterArray[0] = new InputFilter.LengthFilter(3);
        txtBG.setFilters(FilterArray);
        
        txtBG.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the system keyboard is hidden and the custom keyboard is pointed at
				// this field. On blur, the keyboard is disabled and any row highlight is cleared.
				if(hasFocus) {
					InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				
					keyboard.setTextField((EditText) v);
					keyboard.setEnabled(true);
				} else {
					keyboard.setEnabled(false);
					if(selectedView != null) {
						selectedView.setSelected(false);
						selectedView = null;
					}
				}
			}
        });
        
        txtBG.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					// The text is in the displayed unit, so mg/dL input is converted to keep
					// dataLog in mmol/L.
					dataLog.log_value = Float.parseFloat(s.toString());
					if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mg/dL"))
						dataLog.log_value = Globals.getInstance().mgdL_mmolL(dataLog.log_value);
				} else
					dataLog.log_value = 0;
			}
		});
		
		row3.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		row3.addView(row);
		
		tbl_main.addView(row1);
		tbl_main.addView(row2);
		tbl_main.addView(row3);
    }
	
	/**
	 * Focuses the row's edit field and marks the row selected, remembering it so that losing focus
	 * can undo the highlight.
	 */
	public OnClickListener onRowClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			EditText txt = (EditText) v.findViewById(R.id.cell_gradient_simple_edit);
			txt.requestFocus();
			v.setSelected(true);
			selectedView = v;
		}
    };
    
    /**
     * After confirmation, the log is not removed. It is marked dirty with deleted_on and
     * updated_on set to the current UTC time, submitted through DataLogLogs, and then this screen
     * is popped.
     */
    public void delete() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you  want to delete this log?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Database DB = new Database(getParent(), true);
				dataLog.dirty = true;
				dataLog.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				DB.DataLogLogs.add(dataLog);
				DB.submitChanges();
				DB.dispose();
				getParent().Pop();
			}
		});
		builder.setNegativeButton("NO", null);
	
		builder.show();
    }

	/**
	 * Does nothing when the BG field is empty. Otherwise it fills the record from the controls and
	 * the shared new-entry date, gives it a new uuid and UTC timestamps, converts mg/dL input to
	 * mmol/L, hands it to the tab activity's addToDB, and then schedules notifications.
	 */
	@Override
	public void save() {
		if(txtBG.getText().toString().length() > 0) {
			this.dataLog.event = keyboard.getSelectedEvent();
			this.dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
			this.dataLog.reading_on_utc = Globals.getInstance().convertToUTC(this.dataLog.reading_on, getParent());
			this.dataLog.notes = txtNotes.getText().toString();
			this.dataLog.uuid = Globals.getInstance().getUUID();
			this.dataLog.log_value = Float.parseFloat(txtBG.getText().toString());
			if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mg/dL"))
				this.dataLog.log_value = Globals.getInstance().mgdL_mmolL(this.dataLog.log_value);
			this.dataLog.dataType = Globals.BG;
			this.dataLog.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			this.dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			
			((AddLogTabActivity) getParent().getTabActivity()).addToDB(this.dataLog);
			checkNotification();
		}
	}

	/**
	 * Each notification tied to the saved event is rescheduled relative to now, using its stored
	 * hour and minute as an offset. For example, a stored time of 1:30 gives now + 5,400,000 ms
	 * (90 minutes).
	 */
	void checkNotification(){
  		Database DB = new Database(getParent());
		GBNotifications not = new GBNotifications();
		ArrayList<GBNotifications> notifications = not.getNotificationWithEvent(this.dataLog.event, DB);
		DB.dispose();
		for (GBNotifications log : notifications) {
			long when = new Date().getTime();
			int hour = log.notification_time.getHours();
			int min = log.notification_time.getMinutes();
			when += hour * 60 * 60 * 1000;
			when += min * 60 * 1000;
			log.notification_time = new Date(when);
			Globals.getInstance().createTimeBasedNotification(log, getParent());

	}

	}

	/**
	 * Runs only when validate passes. It then rereads every control, converts mg/dL input, marks
	 * the record dirty, writes it through DataLogLogs and pops the screen.
	 */
	public void update() {
		if(validate()) {
			Database DB = new Database(getParent(), true);
			
			this.dataLog.event = keyboard.getSelectedEvent();
			this.dataLog.reading_on_utc = Globals.getInstance().convertToUTC(this.dataLog.reading_on, getParent());
			this.dataLog.notes = txtNotes.getText().toString();
			this.dataLog.log_value = Float.parseFloat(txtBG.getText().toString());
			if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mg/dL"))
				this.dataLog.log_value = Globals.getInstance().mgdL_mmolL(this.dataLog.log_value);
			this.dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			this.dataLog.dirty = true;
			DB.DataLogLogs.add(this.dataLog);
			DB.submitChanges();
			DB.dispose();
			
			getParent().Pop();
		}

	}

	/**
	 * The accepted range is above 0 and at most 33.4 mmol/L, with the upper limit converted
	 * through mmolL_mgdL for mg/dL users, so the typed value is checked in its own unit. Stored
	 * logs report failure in a dialog. New logs put the text in errorMessage instead.
	 */
	@Override
	public boolean validate() {
		float min = 0.0f;
		float max = 33.4f;
		
		if(Globals.getInstance().getBGUnits(getParent()).equalsIgnoreCase("mg/dL"))
			max = Globals.getInstance().mmolL_mgdL(max);
		
		if(txtBG.getText().toString().length()>0)
		{
			// Stores the unconverted typed value; save and update parse the text again and convert
			// it afterwards.
			this.dataLog.log_value = Float.parseFloat(txtBG.getText().toString());
			if(getLogId() > 0) {
				if(dataLog.log_value>min && dataLog.log_value<=max) {
					return true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Glucose Buddy");
					builder.setMessage("There was an error: BG must be > " + min + " and <=" + max + Globals.getInstance().getBGUnits(getParent()));
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton("OK", null);
					builder.show();
					return false;
				}
			} else {
				if(dataLog.log_value>min && dataLog.log_value<=max) {
					return true;
				} else {
					errorMessage = "BG must be > " + min + " and <=" + max + " " + Globals.getInstance().getBGUnits(getParent()) + "\n";
					return false;
				}
			}
		}
		else
		{
			// Editing a stored log with an empty field always fails, because 0 is not above min. A
			// new entry with an empty field passes, and save then skips it.
			if(getLogId() > 0) {
				this.dataLog.log_value = 0;
				if(dataLog.log_value>min && dataLog.log_value<=max) {
					return true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("Glucose Buddy");
					builder.setMessage("There was an error: BG must be > " + min + " and <=" + max + Globals.getInstance().getBGUnits(getParent()));
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton("OK", null);
					builder.show();
					return false;
				}
			} else
				return true;
		}

	}

	/**
	 * Builds a blank record for the current account, local time zone and BG units, dated from the
	 * shared new-entry date. The first event is selected and shown on the keyboard.
	 */
	public void resetLog() {
		dataLog = new GBLogs();
		dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
		dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		dataLog.name = "BG";
		dataLog.unit = Globals.getInstance().getBGUnits(getParent());
		dataLog.log_value = 0.0f;
		dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
		dataLog.event = arrayValues.get(0);
		
		keyboard.setSelectedEvent(dataLog.event);
	}

}
