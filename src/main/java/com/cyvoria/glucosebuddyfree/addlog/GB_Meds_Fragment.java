/*
 * Builds a medication log screen: a date row, a notes row and one row per chosen medication, whose
 * value fields are typed through a custom keypad instead of the soft keyboard. A log id below 1
 * means a new entry: resetLog starts a blank GBLogs with a Save button, and the picker fragment
 * receives the shared items list. A positive id loads that record from Database as a single row
 * and offers Update and Delete. refreshData rebuilds the table on every resume. CustomTextWatcher
 * mirrors typed values into dataLog.items, matched to rows by name and unit. save, update and
 * delete then write from dataLog.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.cyvoria.glucosebuddyfree.data.gb.GBItems;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GB_Meds_Fragment extends BaseFragment implements IAddLog
{
	ListView mainMenu=null;
	/**
	 * Custom keypad shared by every value row; it also holds the selected event that save and
	 * update copy into the log.
	 */
	GB_Keyboard keyboard;
	/**
	 * Medications shown as value rows; a row's tag minus 100 is its index here, and the same list
	 * object is handed to the picker fragment.
	 */
	ArrayList<GBItems> items=null;	
	TextView lblDate=null;
	/**
	 * Below 1 selects new-entry mode; a positive value loads and edits that stored log.
	 */
	private int logId = 0;
	/**
	 * In new mode, a template whose items list gathers only entries with a typed value; in edit
	 * mode, the loaded record itself.
	 */
	private GBLogs dataLog=null;
	EditText txtNotes=null;
	/**
	 * Static, so the event names outlive any one fragment and are shared by all instances.
	 */
	private static final ArrayList<String> arrayValues=new ArrayList<String>();
	
	TableLayout tbl_main=null;
	View btn_add=null;
	/**
	 * Row last tapped; it is cleared when a value field loses focus.
	 */
	View selectedView=null;
	
	// Focuses the value field of a tapped item row and marks the row selected
	public View.OnClickListener onRowClick=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Focusing the field fires its focus listener from refreshData, which attaches the
			// keypad to it.
			EditText txt = (EditText) v.findViewById(R.id.cell_gradient_simple_edit);
			txt.requestFocus();
			v.setSelected(true);
			selectedView=v;
		}
	};
	
	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		LinearLayout base;
    	// Reuses the cached layout; it must be detached first, because a view with a parent cannot
    	// be added to a new one.
    	if(this.baseLayout!=null)
	    {
	        ViewGroup parent = (ViewGroup) this.baseLayout.getParent();
	        if(parent!=null)
	        	parent.removeView(this.baseLayout);	
	        base=this.baseLayout;
	    }
	    else
	    {	       
	        base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.activity_addlog_scrollable, null);
	
	        LinearLayout   content = (LinearLayout) base.findViewById(R.id.content);
	        content.addView(view);
	        setTitle("MEDS");
	        
	        // Guard needed because the static list survives recreation; filling it again would
	        // duplicate every event.
	        if(arrayValues.size()<1)
	        {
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
	    	
	        items=new ArrayList<GBItems>();        
			// The keypad stays disabled until a value field gains focus; decimal mode allows
			// fractional doses.
			keyboard = new GB_Keyboard(getParent(), view.findViewById(R.id.keyboard), arrayValues);
			keyboard.setEnabled(false);
			keyboard.setDecimal(true);
	        
			tbl_main=(TableLayout)view.findViewById(R.id.tbl_main);
			btn_add=(View)view.findViewById(R.id.btn_add);
			TextView txt=(TextView)btn_add.findViewById(R.id.title);
			txt.setTypeface(Globals.getInstance().getFont(getParent()));
			txt.setTextSize(16);
			txt.setText("Add Medication");
			
			btn_add.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	GB_PickMed_Fragment newFragment = new GB_PickMed_Fragment();
	            	// The picker gets this exact list, so changes it makes show up when onResume
	            	// calls refreshData.
	            	newFragment.setDatalogItems(items);
	            	getParent().Push(newFragment,true);
	            }
	        });	        
			
			
			// The mode is chosen only when the layout is first built; the cached layout keeps
			// these buttons afterwards.
			if(getLogId()<1)
	        {
		        //Add Save Bar button
				Button done=  (Button)inflater.inflate(R.layout.bar_button,null);           
				LinearLayout.LayoutParams lp_=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
				lp_.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				done.setLayoutParams(lp_);
				done.setText("Save");
				navigationBar.getRightItem().addView(done);
				done.setOnClickListener(new View.OnClickListener() 
		        {
		            public void onClick(View v) 
		            {		            	 
		            	((AddLogTabActivity)getParent().getTabActivity()).savePressed();
		            }			                  
		        });
				
				Button add=  (Button)inflater.inflate(R.layout.bar_button,null);           
				LinearLayout.LayoutParams lp1_=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
				lp1_.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				add.setLayoutParams(lp1_);
				add.setText("Add Medicine");
				add.setBackgroundResource(R.drawable.ic_button_gradient_blue);
				add.setOnClickListener(new View.OnClickListener() 
		        {
		            public void onClick(View v) 
		            { 		            	
		            }			                  
		        });
				// Must follow the keypad's creation, since resetLog sets the keypad's selected
				// event.
				resetLog();
	        }
			else
			{
				// An existing log holds one medication, so adding more is hidden.
				btn_add.setVisibility(View.GONE);
				
				Database DB=new Database(getParent());
				dataLog=new GBLogs(getLogId(),DB);
				// The record's name, unit and value are wrapped in one GBItems placed in both
				// lists, so the same row-building and matching code as new mode applies, and
				// refreshData finds it at index 0.
				dataLog.items=new ArrayList<GBItems>();
				
				GBItems item =new GBItems();
				item.name=dataLog.name;
				item.unit=dataLog.unit;
				item.value=dataLog.log_value;
				dataLog.items.add(item);
				items.add(item);
				
				DB.dispose();				
				//Add Update Bar button
				Button done=  (Button)inflater.inflate(R.layout.bar_button,null);           
				LinearLayout.LayoutParams lp_=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
				lp_.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				done.setLayoutParams(lp_);
				done.setText("Update");
				navigationBar.getRightItem().addView(done);
				done.setOnClickListener(new View.OnClickListener() 
		        {
		            public void onClick(View v) 
		            {		            	 
		            	update();
		            }			                  
		        });
				
				Button done1=  (Button)inflater.inflate(R.layout.bar_button,null);           
				LinearLayout.LayoutParams lp1_=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
				lp1_.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				done1.setLayoutParams(lp1_);
				done1.setText("Delete");
				navigationBar.getLeftItem().addView(done1);
				done1.setOnClickListener(new View.OnClickListener() 
		        {
		            public void onClick(View v) 
		            {		            	 
		            	delete();
		            }			                  
		        });
				
				// Restores the stored event on the keypad so update writes it back unchanged
				// unless the user picks another.
				keyboard.setSelectedEvent(dataLog.event);				
			}
	        baseLayout = base;
	    }
	    return base;
    }
	
	/**
	 * Clears and rebuilds the table: date row, notes row, then one value row per item. Items
	 * already in dataLog.items get the logged value copied in and replace those entries, so
	 * entries for medications no longer listed drop out; if nothing matches, dataLog.items is left
	 * as it was.
	 */
	public void refreshData()
	{
		ArrayList<GBItems> _tempItems=new ArrayList<GBItems>();
		LayoutInflater inflater =getParent().getLayoutInflater();
		// Required because this runs on every resume; without it rows would pile up.
		tbl_main.removeAllViews();
		
		TableRow row=new TableRow(getParent());
		row.setClickable(true);		
		View view= inflater.inflate(R.layout.cell_gradient_simple_2,null);
				
		TextView txt=(TextView)view.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(getParent()));
		txt.setText("Date");
		
		lblDate=(TextView)view.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		// lblDate is reassigned on each rebuild, and the date picker callback writes through this
		// field.
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));				
		lblDate.setTextSize(16);
		
		row.setBackgroundResource(R.drawable.ic_cell_gradient_top);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();		
				newFragment.setDatePickerListner(new IDatePicker()
				{					
					public void DatePicker_onSet(Date date)
					{
						lblDate.setText(Globals.getInstance().getFormatedDateString(date,getResources().getString(R.string.date_format_log)));
						// A new entry's chosen date is also stored globally, where onResume and
						// save read it back; edit mode changes only the record.
						if(getLogId()<1)
							Globals.getInstance().setNELogDate(date,getParent());
						dataLog.reading_on=date;
					}
					@Override
					public void DatePicker_onCancel() {}
				});
				newFragment.setCurrentDate(dataLog.reading_on);		     
				getParent().showDialog(newFragment);				
			}
		});
		row.addView(view);		
		tbl_main.addView(row);
		
		 row=new TableRow(getParent());
		 row.setClickable(true);
		 view= inflater.inflate(R.layout.cell_gradient_editable,null);
		 
		 TextView lblNotes=(TextView)view.findViewById(R.id.cell_gradient_simple_tit);
		 lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		 lblNotes.setText("Notes");
		 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lblNotes.getLayoutParams();	         
		 lp.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);
		 lblNotes.setLayoutParams(lp);
		 
		 
		 
		 
		 txtNotes=(EditText)view.findViewById(R.id.cell_gradient_simple_edit);
		 txtNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		 txtNotes.setText(dataLog.notes);
		 txtNotes.addTextChangedListener( new TextWatcher()
		 {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s)
			{	
				dataLog.notes=s.toString();
			}
		 });
		 RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)txtNotes.getLayoutParams();
	    				 		
			// The notes cell closes the group with a bottom background only when no item rows
			// follow it.
			if(items.size()>0)
			{
				row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);				
			}
			else
			{
				row.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);				
			}						
		 
		 row.addView(view);				
		 tbl_main.addView(row);	
		 
		 int cnt=0;		 
		 for (final GBItems item : items)
		 {			 
			 TableRow row1=new TableRow(getParent());
			 row1.setClickable(true);
			 row1.setOnClickListener(onRowClick);		 
			 
			 // Only the last item row gets the bottom background; with 3 items, rows 0 and 1 are
			 // middle and row 2 is bottom.
			 if(cnt==items.size()-1)
			 {
				 row1.setBackgroundResource(R.drawable.ic_cell_gradient_bottom); 
			 }
			 else
			 {
				 row1.setBackgroundResource(R.drawable.ic_cell_gradient_middle); 
			 }			 
			 
			 view= inflater.inflate(R.layout.cell_add_log,null);
			 
			 TextView lblName=(TextView)view.findViewById(R.id.cell_gradient_simple_tit);
			 lblName.setTypeface(Globals.getInstance().getFont(getParent()));
			 lblName.setText(item.name+" ("+item.unit+"):");

			 final EditText txtBG=(EditText)view.findViewById(R.id.cell_gradient_simple_edit);
			 // TYPE_NULL keeps the system keyboard from opening; input arrives from the custom
			 // keypad.
			 txtBG.setInputType(InputType.TYPE_NULL);
			 // Encodes the row index for CustomTextWatcher; the third row gets tag 102, which maps
			 // back to items index 2.
			 txtBG.setTag(100+cnt);				
			 // Values of zero or less leave the field empty, e.g. 2.25 shows as "2.3" while 0
			 // shows nothing.
			 if(item.value>0)
			 {
				 txtBG.setText(String.format(Locale.US, "%.1f",item.value));
			 }	
			 // Attached after setText, so filling in a stored value does not fire the watcher.
			 txtBG.addTextChangedListener( new CustomTextWatcher(txtBG));
			 
			 	InputFilter[] FilterArray = new InputFilter[1];
		        // Caps entries at 5 characters, e.g. "999.9" or "10000".
		        FilterArray[0] = new InputFilter.LengthFilter(5);	
		        txtBG.setFilters(FilterArray); 			 
			 
			 txtBG.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{					
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						// On focus the system keyboard is hidden and the keypad targets this
						// field; on blur the keypad is disabled and the tapped row unselected.
						if(hasFocus)
							{
							 	InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Activity.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							    keyboard.setTextField((EditText)v);	
							    keyboard.setEnabled(true);
							}
							else
							{
								keyboard.setEnabled(false);
								if(selectedView!=null)
								{
									selectedView.setSelected(false);
									selectedView=null;
								}
							}
					}
				});			
			 
			 row1.addView(view);				
			 tbl_main.addView(row1);			 
			 
			 // Matches the row to a logged entry by name and unit, ignoring case.
			 int _index=dataLogsContainItem(item);
			 
			 if(_index>=0)
			 {
				 item.value=dataLog.items.get(_index).value;
				 _tempItems.add(item);				
			 }
			 cnt++;
		 }		 
		 // Replacing only on a match keeps typed entries when the rebuilt rows match none of them.
		 if(_tempItems.size()>0)
		 {
			 dataLog.items=_tempItems;
		 }	
	}
	@Override
	public void onResume()
	{
		super.onResume();
		refreshData();	
		
		// New entries re-read the globally stored date, so it overrides what refreshData just
		// displayed from dataLog.
		if(getLogId()<1)
		{
			dataLog.reading_on=Globals.getInstance().getNELogDate(this.getParent());
			lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,getResources().getString(R.string.date_format_log)));
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Activity.INPUT_METHOD_SERVICE);		
		 // txtNotes is set in refreshData, which onResume has already run before any pause.
		 imm.hideSoftInputFromWindow(txtNotes.getWindowToken(), 0);		
	}	

	/**
	 * Turns each edit in one value field into an add, change or removal in dataLog.items.
	 */
	private class CustomTextWatcher implements TextWatcher 
	   {
		   	private EditText mEditText;	   	
		   	public CustomTextWatcher(EditText e)
		   	{
		   		mEditText=e;	
		   	}
		   		
		   	@Override
		   	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		   	}
		
		   	@Override
		   	public void onTextChanged(CharSequence s, int start, int before, int count) {
		   	}
		
		   	public void afterTextChanged(Editable s)
		   	{		   		
		   		// Recovers the items index from the tag set in refreshData.
		   		int i=Integer.parseInt(mEditText.getTag().toString())-100;
		   		// Skips tags past the end of items, in case the list shrank after its rows were
		   		// built.
		   		if(i<=items.size()-1)
		   		{
		   			GBItems item=items.get(i);
		   			int index=dataLogsContainItem(item);
		   			
		   			if(index>=0)
		   			{		   				
		   				GBItems log =dataLog.items.get(index);
		   				if(s.toString().length()<1)
		   				{
		   					// Clearing a field removes its entry, so save writes nothing for that
		   					// medication.
		   					dataLog.items.remove(index);
		   				}
		   				else
		   				{
		   					if(s.length()>0)
			   					log.value=Float.parseFloat(s.toString());
			   				else
			   					log.value=0f;			   				
		   				}		   				
		   			}
		   			else
		   			{
		   				if(s.toString().length()>0)
		   				{
			   				item.value=Float.parseFloat(s.toString());
		   					// The item itself is added, so it and the log entry are one object and
		   					// later edits change both.
		   					dataLog.items.add(item);
		   				}		   				
		   			}		
		   			// When taken, log_value follows the last edited field; validate checks
		   			// log_value in edit mode.
		   			if(getId()>0)
				   	{
				   		if(s.length()>0)
				   			dataLog.log_value=Float.parseFloat(s.toString());
				   		else
				   			dataLog.log_value=0f;
				   	}
		   		}
		   	}
	}
	/**
	 * Linear scan returning the first index whose name and unit equal the item's, ignoring case,
	 * or -1; "Insulin"/"units" matches "insulin"/"Units".
	 */
	public int dataLogsContainItem(GBItems item)
	{
		int index=-1;		
		for(int i=0;i<dataLog.items.size();i++)
		{
			GBItems log=dataLog.items.get(i);
			if(log.name.equalsIgnoreCase(item.name) && log.unit.equalsIgnoreCase(item.unit))
			{
				return i;
			}
		}
		return index;		
	}
	
	/**
	 * Asks first; only YES marks the record dirty, stamps deleted_on and updated_on in UTC,
	 * submits it and leaves the screen. NO just closes the dialog.
	 */
	public void delete()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you  want to delete this log?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("YES",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Database DB=new Database(getParent(),true);					
				dataLog.dirty=true;
				dataLog.deleted_on= Globals.getInstance().convertToUTC(new java.util.Date(),getParent());
				dataLog.updated_on= Globals.getInstance().convertToUTC(new java.util.Date(),getParent());						
				DB.DataLogLogs.add(dataLog);					
				DB.submitChanges();
				DB.dispose();
				getParent().Pop();
						
			}
		});
		builder.setNegativeButton("NO",null);
		builder.show();
	}
	/**
	 * Writes one new GBLogs per entry in dataLog.items, so only fields holding a value produce
	 * logs. All share the globally stored date, the notes, the keypad event and the account, and
	 * each gets a fresh UUID. Each log goes to the tab activity's addToDB; validate is not called
	 * here.
	 */
	public void save()
	{			
		for(GBItems item : dataLog.items)
		{
			GBLogs log =new GBLogs();			
			log.name= item.name;
			log.unit= item.unit;
			log.log_value= item.value;					
			log.reading_on=Globals.getInstance().getNELogDate(this.getParent());
			log.reading_on_utc= Globals.getInstance().convertToUTC(log.reading_on,getParent());
			log.dataType= Globals.MEDS;
			log.notes= txtNotes.getText().toString();
			log.uuid= Globals.getInstance().getUUID();
			log.event= keyboard.getSelectedEvent();
			log.user_id= Integer.parseInt(Globals.getInstance().getAccountId());
			log.time_zone= Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
			log.updated_on= Globals.getInstance().convertToUTC(new java.util.Date(),getParent());
			log.created_on= Globals.getInstance().convertToUTC(new java.util.Date(),getParent());						
			
			((AddLogTabActivity)getParent().getTabActivity()).addToDB(log);		
		}				
	}
	/**
	 * Nothing is written unless validate passes; then event, notes, UTC reading time and
	 * updated_on are refreshed, the record is marked dirty and submitted, and the screen is
	 * popped.
	 */
	public void update()
	{
		if(validate())
		{
			Database DB=new Database(getParent(),true);				
			dataLog.event=keyboard.getSelectedEvent();
			dataLog.reading_on_utc= Globals.getInstance().convertToUTC(dataLog.reading_on,getParent());
			dataLog.notes=txtNotes.getText().toString();		
			dataLog.updated_on= Globals.getInstance().convertToUTC(new java.util.Date(),getParent());
			dataLog.dirty=true;					

			DB.DataLogLogs.add(dataLog);					
			DB.submitChanges();
			DB.dispose();			
			getParent().Pop();								
		}
	}
	/**
	 * Edit mode checks the single log_value and shows a dialog on failure. New mode checks every
	 * listed item and appends one message per failing item to errorMessage without showing it. For
	 * example 0.05 fails, while 0.1 and 10000 pass.
	 */
	@Override
	public boolean validate()
	{
		boolean isValid=true;
		
		if(getLogId()>0)
		{
			if(dataLog.log_value < 0.1 || dataLog.log_value > 10000)
	        {
	        	isValid = false;
	        	
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());    
				builder.setTitle("Glucose Buddy");
				builder.setMessage("One or more of your entries has an error: MED must be >=0.1 and <10000");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("OK",null);				
				builder.show();
	        }
		}
		else
		{			
			errorMessage="";	
	        for(GBItems item : items)
	    	{        	
	        	if(item.value < 0.1 || item.value > 10000)
	        	{
	        		isValid = false;
	        		errorMessage+="MED must be >=0.1 and <10000"+"\n";
	        	}
	    	}
		}
	    return isValid;
	}
	/**
	 * Starts a blank new entry: an empty items list and a log tied to the account and local time
	 * zone, with the globally stored date and the first event name as default.
	 */
	public void resetLog()
	{
		items=new ArrayList<GBItems>();
		dataLog =new GBLogs();
		dataLog.user_id=Integer.parseInt(Globals.getInstance().getAccountId());
		dataLog.time_zone=Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());						
		dataLog.log_value=0f;
		dataLog.reading_on=Globals.getInstance().getNELogDate(this.getParent());
		dataLog.event=arrayValues.get(0);		
		// Keeps the keypad's event in step with the log, since save and update read the event back
		// from the keypad.
		keyboard.setSelectedEvent(dataLog.event);
	}
}
