/*
 * Builds the A1C entry form, made of a date row, a notes field and an A1C value field typed
 * through the custom GB_Keyboard with an event choice, and maps it onto one GBLogs record. With a
 * log id below 1 it starts a fresh record through resetLog and adds a Save button that calls the
 * tab host's savePressed, which runs validate and then save; save queues the record with the host
 * through addToDB. With a positive id it loads that stored record and offers Update and Delete,
 * which open their own Database, commit at once and pop back. For new logs the date is kept in the
 * shared new-log date in Globals, so a date picked on any tab shows on this one too.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GB_A1C_Fragment extends BaseFragment implements IAddLog
{

	GB_Keyboard keyboard = null;
	TextView lblDate = null;
	View selectedView = null;
	/**
	 * Values of 0 or below mean a new log; a positive value means editing that stored log. It must
	 * be set before onCreateView, which chooses the mode.
	 */
	private int logId = 0;
    /**
     * Created in onCreateView, either by resetLog or by loading by id, so onResume and every
     * listener expect it to be non-null.
     */
    private GBLogs dataLog = null;
    
	EditText txtA1C = null;
	EditText lblNotesText = null;
	ListView mainMenu = null;
    /**
     * Static, so it is shared by every instance and filled only once; the size check stops the
     * three choices being added again when the view is rebuilt.
     */
    private static final ArrayList<String> arrayValues = new ArrayList<String>();
	
	
	@Override
	public void onResume()
	{
		super.onResume();
        if (getLogId() < 1)
        {
        	// Re-read on each resume so a date picked on another tab is shown here before the user
        	// returns to this tab.
        	dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
			lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
        }		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
        final InputMethodManager imm = (InputMethodManager) getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(lblNotesText.getWindowToken(),0);
		
	}
	
	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		
		LinearLayout base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_addlog, null);
        LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
        content.addView(view);
        setTitle("A1C");
		
		if (arrayValues.size() < 1)
		{
			arrayValues.add("Home Test");
			arrayValues.add("Lab Test");
			arrayValues.add("Other");
		}		
		
		// Built before the new/edit branch because resetLog and setSelectedEvent both use it.
		keyboard = new GB_Keyboard(getParent(), view.findViewById(R.id.keyboard),arrayValues);
		
        if (getLogId() < 1)
        {
           	Button save = (Button)inflater.inflate(R.layout.bar_button, null);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
     	    lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
     	    save.setLayoutParams(lp);
     	    save.setText("Save");
     	    navigationBar.getRightItem().addView(save);
     	   
     	    
     	    // Save goes through the tab host so all tabs are validated and saved together rather
     	    // than this tab alone.
     	    save.setOnClickListener(new View.OnClickListener() 
     	    {
				@Override
				public void onClick(View v) 
				{
					((AddLogTabActivity) getParent().getTabActivity()).savePressed();
				}
			});
     	    save.requestFocus();
     	    // Must run before the rows below are built, since they read dataLog's date and notes.
     	    resetLog();
        }
        else
        {					
        	// Loads the stored record by id and disposes this Database at once; Update and Delete
        	// open their own when used.
        	Database DB = new Database(getParent());
			dataLog = new GBLogs(getLogId(),DB);
			DB.dispose();
        	Button edit = (Button)inflater.inflate(R.layout.bar_button, null);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
    	    lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
    	    edit.setLayoutParams(lp);
    	    edit.setText("Update");
    	    navigationBar.getRightItem().addView(edit);
    	    edit.setOnClickListener(new View.OnClickListener() 
    	    {
				@Override
				public void onClick(View v) 
				{
	  				update();	
				}
			});
    	    
        	Button delete = (Button)inflater.inflate(R.layout.bar_button, null);
        	lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
    	    lp.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
       	    delete.setLayoutParams(lp);
    	    delete.setText("Delete");
    	    navigationBar.getLeftItem().addView(delete);
    	    delete.setOnClickListener(new View.OnClickListener() 
    	    {
				
				@Override
				public void onClick(View v) 
				{
					delete();
				}
			});
    	    
    	    delete.requestFocus();
    	    // Shows the stored event on the keyboard so an update keeps it unless the user changes
    	    // it.
    	    keyboard.setSelectedEvent(dataLog.event);
        }
		
		TableLayout tbl_main = (TableLayout)view.findViewById(R.id.tbl_main);

		//Date
		TableRow row1 = new TableRow(getParent());
		row1.setTag(0);
		row1.setClickable(true);
		
		View row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView txt = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date");
		lblDate = (TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
		lblDate.setTextSize(16);
		
		row1.setBackgroundResource(R.drawable.ic_cell_gradient_top); 
		row1.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				newFragment.setDatePickerListner(new IDatePicker()
				{
					@Override
					public void DatePicker_onSet(Date date) 
					{
						lblDate.setText(Globals.getInstance().getFormatedDateString(date, getResources().getString(R.string.date_format_log)));
						// Only a new log updates the shared date; editing an existing log keeps
						// the change in dataLog alone.
						if (getLogId() < 1)
						{
							Globals.getInstance().setNELogDate(date, getParent());
						}
						// For a new log, save later overwrites reading_on from the shared date,
						// which the line above has just set to this same date.
						dataLog.reading_on = date;
					}

					@Override
					public void DatePicker_onCancel() {}
				});
				
				newFragment.setCurrentDate(dataLog.reading_on);
				getParent().showDialog(newFragment);
			}
		});
		row1.addView(row);
		
		//Notes
		TableRow row2 = new TableRow(getParent());
		row2.setTag(1);
		row2.setClickable(true);
		
		row = inflater.inflate(R.layout.cell_gradient_editable, null);
		TextView lblNotes = (TextView)row.findViewById(R.id.cell_gradient_simple_tit);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotes.setText("Notes");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lblNotes.getLayoutParams();  
		lp.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);                       
		lblNotes.setLayoutParams(lp);
		
		lblNotesText = (EditText)row.findViewById(R.id.cell_gradient_simple_edit);
		lblNotesText.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotesText.setText(dataLog.notes);
		lblNotesText.requestFocus();
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)lblNotesText.getLayoutParams();

		row2.setBackgroundResource(R.drawable.ic_cell_gradient_middle); 
		row2.addView(row);		
		
		TableRow row3 = new TableRow(getParent());
		row3.setTag(2);
		row3.setClickable(true);
		// Tapping anywhere on the row runs onRowClick, which focuses the A1C field and so fires
		// the focus listener below.
		row3.setOnClickListener(onRowClick);
		
		row = inflater.inflate(R.layout.cell_add_log, null);
		TextView lblWeight = (TextView)row.findViewById(R.id.cell_gradient_simple_tit);
		lblWeight.setTypeface(Globals.getInstance().getFont(getParent()));
		lblWeight.setText("A1C (%)");
		txtA1C = (EditText)row.findViewById(R.id.cell_gradient_simple_edit);
		// Input type TYPE_NULL keeps the system keyboard away. Values come from GB_Keyboard, which is
		// attached when the field gains focus.
		txtA1C.setInputType(InputType.TYPE_NULL);
		
		// Only a positive value is shown, with one decimal in the US locale so the separator is a
		// dot that Float.parseFloat reads back; e.g. 6.5 shows as "6.5", while a new log's 0.0
		// leaves the field empty.
		if (dataLog.log_value > 0) txtA1C.setText(String.format(Locale.US, "%.1f", dataLog.log_value));
		
		InputFilter[] FilterArray = new InputFilter[1]; 
		// Caps input at five characters, enough for a value such as "12.34".
		FilterArray[0] = new InputFilter.LengthFilter(5); 
		txtA1C.setFilters(FilterArray);
		txtA1C.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus)
				{
					final InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
	                // The system keyboard is hidden and GB_Keyboard is pointed at this field and
	                // turned on.
	                imm.hideSoftInputFromWindow(v.getWindowToken(),0);					

					keyboard.setTextField((EditText) v);
					keyboard.setEnabled(true);
				}
				else 
				{
					// Losing focus turns GB_Keyboard off and clears the row highlight that
					// onRowClick set.
					keyboard.setEnabled(false);
					if (selectedView != null){
						selectedView.setSelected(false);
						selectedView = null;
					}
				}
			}
		});
		row3.setBackgroundResource(R.drawable.ic_cell_gradient_bottom); 
		row3.addView(row);

		tbl_main.addView(row1);
		tbl_main.addView(row2);
		tbl_main.addView(row3);

        return base;
    }	
	

	public void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you  want to delete this log?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// On YES the record is marked dirty with deleted_on and updated_on set to now in UTC,
		// submitted through DataLogLogs like an update, and the screen pops back.
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// User clicked YES so do some stuff
				Database DB = new Database(getParent(),true);
				dataLog.dirty = true;
				dataLog.deleted_on = Globals.getInstance().convertToUTC(new Date(),getParent());
				dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());
				DB.DataLogLogs.add(dataLog);
				DB.submitChanges();
				DB.dispose();				
				getParent().Pop();
			}
		});
		builder.setNegativeButton("NO", null);
		builder.show();
	}
	
	@Override
	public void save() 
	{
		// An empty field queues nothing, which is how an untouched A1C tab is skipped and how
		// savePressed can end up with no logs.
		if(txtA1C.getText().toString().length() > 0)
		{
			dataLog.event = keyboard.getSelectedEvent();
			// The date comes from the shared new-log date rather than from dataLog, and
			// reading_on_utc is derived from it.
			dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
			dataLog.reading_on_utc = Globals.getInstance().convertToUTC(dataLog.reading_on, getParent());
			dataLog.notes = lblNotesText.getText().toString();
			dataLog.uuid = Globals.getInstance().getUUID();
			// validate has already parsed this same text, so an unparseable entry would have
			// thrown there first.
			dataLog.log_value = Float.parseFloat(txtA1C.getText().toString());
			dataLog.dataType = Globals.A1C;
			dataLog.unit = "%";
			dataLog.created_on = Globals.getInstance().convertToUTC(new Date(),getParent());
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());		
			((AddLogTabActivity)getParent().getTabActivity()).addToDB(dataLog);
		}
	}
	
	public void update()
	{
	   // update does its own validation because it does not go through savePressed; on failure
	   // validate has already shown a dialog.
	   if (validate())
	   {
		   Database DB = new Database(getParent(),true);
		   dataLog.event = keyboard.getSelectedEvent();
		   dataLog.reading_on_utc = Globals.getInstance().convertToUTC(dataLog.reading_on, getParent());
		   dataLog.notes = lblNotesText.getText().toString();
		   dataLog.log_value = Float.parseFloat(txtA1C.getText().toString());
		   dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(),getParent());
		   dataLog.dirty = true;
		   DB.DataLogLogs.add(dataLog);
		   DB.submitChanges();
		   DB.dispose();				
		   getParent().Pop(); 
	   }
	}
	
	/**
	 * Accepts values above 0 and up to 24: 6.5 passes, 0 and 24.5 fail. In edit mode a failure
	 * shows a dialog directly; for a new log it sets errorMessage for savePressed to collect. An
	 * empty field is valid for a new log, which then saves nothing, but invalid for an edit.
	 */
	@Override
	public  boolean validate()
	{
		boolean valid = false;
		
		float min = 0.0f;
	    float max = 24f;
	    
       if(txtA1C.getText().toString().length() > 0)
	   {
	       // Parsing also writes the value into dataLog; text that is not a number throws
	       // NumberFormatException here.
	       dataLog.log_value = Float.parseFloat(txtA1C.getText().toString());
	       if (getLogId() > 0)
	       {
	    	   if (dataLog.log_value <= min || dataLog.log_value > max)
	    	   {
				   AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			       builder.setTitle("Glucose Buddy");
			       builder.setMessage("There was an error: A1C must be > " + min + " and <=" + max);
			       builder.setIcon(android.R.drawable.ic_dialog_info);
			       builder.setPositiveButton("OK", null);
			       builder.show();	
			       return valid;
	    	   }
	       }
	       else
	       {
	    	   if (dataLog.log_value <= min || dataLog.log_value > max)
	    	   { 
	    		   this.errorMessage = "A1C must be > " + min + " and <=" + max + "\n";
	    		   return valid;
    		   }
	       }
	   }
	   else
	   {	   
		   if (getLogId() > 0)
	       {
	    	   // Forcing 0 means the range check below always fails, so an edited log's value
	    	   // cannot be cleared, only deleted.
	    	   dataLog.log_value = 0f;//(value error) a user cannot delete the value from an update it must be deleted
	    	   if (dataLog.log_value <= min || dataLog.log_value > max)
	    	   {
			       AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			       builder.setTitle("Glucose Buddy");
			       builder.setMessage("There was an error: A1C must be > " + min + " and <=" + max);
			       builder.setIcon(android.R.drawable.ic_dialog_info);
			       builder.setPositiveButton("OK", null);
			       builder.show();	
			       return valid;
				}
	       }
	   }
		// Reached when the value is in range, or when the field is empty on a new log.
		valid = true;
	    return valid;
	}

	
	/**
	 * Focuses the row's edit field, which attaches GB_Keyboard through the focus listener, and
	 * keeps the row highlighted until the field loses focus.
	 */
	public View.OnClickListener onRowClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
		    EditText txt = (EditText)v.findViewById(R.id.cell_gradient_simple_edit);
		    
		    txt.requestFocus();
			v.setSelected(true);
			selectedView = v;
		}
	};	
	
	public void resetLog()
	{
		dataLog = new GBLogs();
		// The account id is parsed as an int, so a non-numeric id throws NumberFormatException
		// here.
		dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
		dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		dataLog.name = "A1C";
		dataLog.log_value = 0.0f;
		dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
		// The first choice, "Home Test", is the default event and is also selected on the keyboard
		// so both agree.
		dataLog.event = arrayValues.get(0);
		keyboard.setSelectedEvent(dataLog.event);
	}
}
