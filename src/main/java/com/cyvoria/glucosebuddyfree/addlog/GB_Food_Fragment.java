/*
 * Builds the food-logging screen, either for a new log (logId below 1) or for editing one stored
 * log loaded by its id. onCreateView builds the layout once and caches it in baseLayout. Each
 * onResume calls refreshData, which rebuilds the table of date, notes and one editable row per
 * entry in items. items holds every row shown, while dataLog.items holds only entries that have a
 * value; CustomTextWatcher and dataLogsContainItem keep the two in step by matching name and unit,
 * ignoring case. save writes one log per valued entry through the tab activity, while update and
 * delete write the single loaded log through Database and pop the screen.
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
import android.view.View.OnFocusChangeListener;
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

public class GB_Food_Fragment extends BaseFragment implements IAddLog {
	
	GB_Keyboard keyboard;

    ListView mainMenu = null;
    ArrayList<GBItems> items = null;
    TextView lblDate = null;
    /**
     * Static, so one list of event names is shared by every instance; it is filled once, the first
     * time any instance builds its layout.
     */
    private static final ArrayList<String> arrayValues = new ArrayList<String>();
    /**
     * Values below 1 mean add mode. It must be set before onCreateView, which picks the buttons
     * and data source from it once.
     */
    private int logId = 0;
    /**
     * Must be non-null before refreshData runs: resetLog creates it in add mode, and the GBLogs
     * constructor loads it in edit mode.
     */
    private GBLogs dataLog = null; 
    public int getLogId() {
		return logId;
	}
	public void setLogId(int logId) {
		this.logId = logId;
	}
	EditText txtNotes = null;
    TableLayout tbl_main = null;
    View btn_add = null; 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
    	LinearLayout base = null;
    	
    	// A cached layout is reused, but it is first detached from its old parent, because Android
    	// refuses to add a view that already has a parent.
    	if (this.baseLayout != null)
        {
        	ViewGroup parent = (ViewGroup) baseLayout.getParent();
        	if (parent != null)
        		parent.removeView(baseLayout);
        	base = baseLayout;
        }        
        else
        {        
        	base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
        	
        	// add in the views for this screen
        	View view = inflater.inflate(R.layout.activity_addlog_scrollable, null);        	        	
        	LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        	content.addView(view);
        	
        	setTitle("FOOD");
        	
        	// The size check keeps a second instance from appending the five names again.
        	if (arrayValues.size() < 1)
        	{
        		arrayValues.add("Breakfast");
        		arrayValues.add("Lunch");
        		arrayValues.add("Dinner");
        		arrayValues.add("Snack");
        		arrayValues.add("Other");
        	}
        			            	
        	items = new ArrayList<GBItems>();        		
        	
        	// The custom keyboard stays disabled until a value field gains focus, and it accepts
        	// decimal input.
        	keyboard = new GB_Keyboard(getParent(), view.findViewById(R.id.keyboard), arrayValues);
			keyboard.setEnabled(false);
			keyboard.setDecimal(true);
			
			tbl_main = (TableLayout)view.findViewById(R.id.tbl_main);
		
			// The listener reads the items field when it is clicked, so it hands over whatever
			// list resetLog or edit mode left there.
			btn_add = (View)view.findViewById(R.id.btn_add);
			TextView txt = (TextView)btn_add.findViewById(R.id.title);
			txt.setTypeface(Globals.getInstance().getFont(getParent()));
			txt.setTextSize(16);
			txt.setText("Add Food");
			btn_add.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					GB_PicFood_Fragment newFragment = new GB_PicFood_Fragment();
            		newFragment.setDatalogItems(items);
					getParent().Push(newFragment, true);	
				}
			});
			
			// check if we're adding or updating
	    	if (getLogId() < 1) // we are adding new
	    	{
	    		Button done = (Button)inflater.inflate(R.layout.bar_button, null);
	    		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));        			
	    		lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
	    		done.setLayoutParams(lp1);
	    		done.setText("Save");
	    		navigationBar.getRightItem().addView(done);
	    		done.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) { 
	    				((AddLogTabActivity)getParent().getTabActivity()).savePressed();
	    			}
				});
	    		
	    		Button add = (Button)inflater.inflate(R.layout.bar_button, null);
	    		lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));        			
	    		lp1.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
	    		add.setLayoutParams(lp1);
	    		add.setText("Add Food");
	    		add.setBackgroundResource(R.drawable.ic_button_gradient_blue);	    		
	    		add.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) { 
	    			}
				});
	    		// Replaces the list created above and creates dataLog, so items and dataLog both
	    		// exist before onResume calls refreshData.
	    		this.resetLog();
	    	} 
	    	else 
	    	{
	    		// Edit mode shows exactly one row, built from the stored log's own name, unit and
	    		// value.
	    		btn_add.setVisibility(View.GONE);
	    		
	    		Database DB = new Database(getParent());
	    		this.dataLog = new GBLogs(this.getLogId(), DB);
	    		dataLog.items = new ArrayList<GBItems>();
	    		GBItems item = new GBItems();
	    		item.name = this.dataLog.name;
	    		item.unit = this.dataLog.unit;
	    		item.value = this.dataLog.log_value;
	    		// The same object goes into both lists, so dataLogsContainItem finds it at index 0
	    		// and edits to the row change dataLog.items directly.
	    		dataLog.items.add(item);
	    		items.add(item);
	    		
	    		// The database is only needed to load the log, so it is released here.
	    		DB.dispose();
	    		
	    		Button done = (Button)inflater.inflate(R.layout.bar_button, null);
	    		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));        			
	    		lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
	    		done.setLayoutParams(lp1);
	    		done.setText("Update");
	    		navigationBar.getRightItem().addView(done);
	    		done.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) { update(); }
				});
	    		
	    		Button deleteButton = (Button)inflater.inflate(R.layout.bar_button, null);
	    		LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));        			
	    		deleteParams.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
	    		deleteButton.setLayoutParams(deleteParams);
	    		deleteButton.setText("Delete");
	    		navigationBar.getLeftItem().addView(deleteButton);
	    		deleteButton.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) { delete(); }
	    		});
	    		
	    		// Preselects the event stored with the log, so update writes it back unchanged
	    		// unless the user picks another.
	    		keyboard.setSelectedEvent(this.dataLog.event);
	    	}
	    			        	        	        	  
			
			// The layout is cached only after it is fully built; the next call takes the reuse
			// branch above.
			this.baseLayout = base;
        }
		return base;
	}
    
    /**
     * Clears and rebuilds the whole table from items and dataLog, so repeated onResume calls never
     * stack duplicate rows.
     */
    public void refreshData()
    {
    	
    	ArrayList<GBItems> _tempItems = new ArrayList<GBItems>();
    	
    	LayoutInflater inflater = getParent().getLayoutInflater();
    	
    	tbl_main.removeAllViews(); 
  
    	TableRow row1 = new TableRow(getParent());
    	row1.setTag(0);
    	row1.setClickable(true);
    	View row = inflater.inflate(R.layout.cell_gradient_simple_2, null);
    	TextView txt = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
		txt.setTypeface(Globals.getInstance().getFont(this.getParent()));
		txt.setText("Date");
		                    		
		this.lblDate = (TextView)row.findViewById(R.id.cell_gradient_simple_detail);
		this.lblDate.setTypeface(Globals.getInstance().getFont(this.getParent()));
		// Shows dataLog.reading_on; in add mode onResume overwrites this label right afterwards
		// with the date kept in Globals.
		this.lblDate.setText(Globals.getInstance().getFormatedDateString(this.dataLog.reading_on, this.getResources().getString(R.string.date_format_log)));
		this.lblDate.setTextSize(16);
		row1.setBackgroundResource(R.drawable.ic_cell_gradient_top);
    	row1.setOnClickListener(new OnClickListener(){
			public void onClick(View sender) {
				
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue();
				newFragment.setDatePickerListner(new IDatePicker() {
					
					@Override
					public void DatePicker_onSet(Date date) {
						lblDate.setText(Globals.getInstance().getFormatedDateString(date, getResources().getString(R.string.date_format_log)));
						
						// In add mode the chosen date is also stored in Globals, because onResume
						// and save read the date from there, not from dataLog.
						if (getLogId() < 1)
							Globals.getInstance().setNELogDate(date, getParent());		
						
						dataLog.reading_on = date;
					}
					
					@Override
					public void DatePicker_onCancel() {
					}
				});
				newFragment.setCurrentDate(dataLog.reading_on);
				getParent().showDialog(newFragment);
			}});
		row1.addView(row);
		
    	// notes 
    	TableRow row2 = new TableRow(getParent());
		row2.setTag(1);
		row2.setClickable(true);
		row = inflater.inflate(R.layout.cell_gradient_editable, null);
		TextView lblNotes = (TextView)row.findViewById(R.id.cell_gradient_simple_tit);					
		lblNotes.setTypeface(Globals.getInstance().getFont(this.getParent()));
		lblNotes.setText("Notes");		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lblNotes.getLayoutParams();		
		lp.setMargins(Globals.getInstance().convertToPixels(5, this.getParent()), 0, 0, 0);
		lblNotes.setLayoutParams(lp);
		txtNotes = (EditText)row.findViewById(R.id.cell_gradient_simple_edit);		
		txtNotes.setTypeface(Globals.getInstance().getFont(this.getParent()));
		txtNotes.setText(this.dataLog.notes);
		txtNotes.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			
			public void afterTextChanged(Editable s) {				
				dataLog.notes = s.toString();
			}
		});
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)txtNotes.getLayoutParams();

		// The notes row is drawn as the table's bottom cell only when no item rows follow it.
		if (items.size() > 0)
			row2.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		else
			row2.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		
		row2.addView(row);
		tbl_main.addView(row1);
		tbl_main.addView(row2);
		
		// cnt is the row's index in items; the field tag stores cnt + 100, so the third item (cnt
		// 2) gets tag 102, and CustomTextWatcher subtracts 100 to find it again.
		int cnt = 0;
    	//Start adding rows
    	for (GBItems item : items) { 
    		TableRow row3 = new TableRow(getParent());    		
    		row3.setOnClickListener(onRowClick);
    		row3.setClickable(true);
    		row = inflater.inflate(R.layout.cell_add_log, null);
    		TextView lblName = (TextView)row.findViewById(R.id.cell_gradient_simple_tit);    		    		
    		lblName.setTypeface(Globals.getInstance().getFont(this.getParent()));
    		lblName.setText(item.name + " (" + item.unit + "):");
			EditText txtBG = (EditText)row.findViewById(R.id.cell_gradient_simple_edit);			
			// TYPE_NULL keeps the system keyboard from editing the field, so only the custom
			// keyboard enters values.
			txtBG.setInputType(InputType.TYPE_NULL);
	        txtBG.setTag(cnt + 100);
	        // Only positive values are shown, with one decimal in US format so the dot parses back
	        // with Float.parseFloat; for example, 12.34 shows as "12.3". The text is set before
	        // the watcher is attached, so filling the field does not fire it.
	        if (item.value > 0)
	        	txtBG.setText(String.format(Locale.US, "%.1f", item.value));
	        txtBG.addTextChangedListener(new CustomTextWatcher(txtBG));
	        InputFilter[] FilterArray = new InputFilter[1];                   
	        // Limits input to five characters, for example "123.4".
	        FilterArray[0] = new InputFilter.LengthFilter(5);
	        txtBG.setFilters(FilterArray);
			// On focus, the system keyboard is hidden and the custom keyboard is pointed at this
			// field. On losing focus, the custom keyboard is disabled and the row highlight set by
			// onRowClick is cleared.
			txtBG.setOnFocusChangeListener(new OnFocusChangeListener() {					
				public void onFocusChange(View v, boolean hasFocus) {										
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getParent().getSystemService(Context.INPUT_METHOD_SERVICE); 
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);    
					    keyboard.setTextField((EditText)v);
					    keyboard.setEnabled(true);					    
					}
					else
					{
						keyboard.setEnabled(false);
						if (selectedView != null)
						{
							selectedView.setSelected(false);
							selectedView = null;
						}
					}
				}
			});
			// Only the last item row gets the bottom-cell background.
			if (cnt == items.size() - 1)
				row3.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
			else
				row3.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			
			row3.addView(row);
    		tbl_main.addView(row3);
    		
    		// also add the item if it is already containing in the logs
    		int _index = this.dataLogsContainItem(item);
    		if (_index >= 0)
    		{
    			item.value = this.dataLog.items.get(_index).value;
    			_tempItems.add(item);    			    			   			
    		}
    		
    		cnt++;
		} 
    	
    	// Replaces dataLog.items with the matching row objects, so later edits to a row update the
    	// logged entry itself. If nothing matched, dataLog.items is left as it was.
    	if (_tempItems.size() > 0)
			dataLog.items = _tempItems;
    }
    
    /**
     * Tapping anywhere on an item row moves focus to its value field, which fires the focus
     * listener, and highlights the row until the field loses focus.
     */
    public OnClickListener onRowClick = new OnClickListener(){
		public void onClick(View v) {
            		                               			
			EditText txt = (EditText)v.findViewById(R.id.cell_gradient_simple_edit);
			txt.requestFocus();
			v.setSelected(true);
			selectedView=v;
		  
		}};
		View selectedView = null;
	    
	@Override
	public void onResume() 
	{				
		super.onResume();
		this.refreshData();
		
		// In add mode the date comes from Globals on every resume, so a date picked earlier on
		// this screen survives leaving it and coming back.
		if (getLogId() < 1)
		{
			dataLog.reading_on = Globals.getInstance().getNELogDate(this.getParent());
			lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, this.getResources().getString(R.string.date_format_log)));
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();		
		InputMethodManager imm = (InputMethodManager) getParent().getSystemService(Context.INPUT_METHOD_SERVICE); 
	    // Uses the notes field's window token, so refreshData must have run before the first
	    // pause.
	    imm.hideSoftInputFromWindow(txtNotes.getWindowToken(), 0);   	    
	}
	
	/**
	 * Holds one value field. After each edit it moves that field's number into dataLog.items, or
	 * removes the entry when the text is emptied.
	 */
	private class CustomTextWatcher implements TextWatcher {
	        private EditText mEditText;

	        public CustomTextWatcher(EditText e) {
	            mEditText = e;
	        }
	
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	        public void afterTextChanged(Editable s) {
	            // Turns the field's tag back into an index in items, as set in refreshData.
	            int i = Integer.parseInt(mEditText.getTag().toString());
	            i -= 100;
	            if (i <= items.size() - 1)
	            {
	            	GBItems item = items.get(i);        
		            int index = dataLogsContainItem(item);
		            // An entry already in the log is removed when the text is emptied and
		            // otherwise gets the parsed value. For example, typing "5" into a new row adds
		            // it with value 5, and clearing it later removes it from the log.
		            if (index >= 0)
		            {
		            	GBItems log = dataLog.items.get(index);
		            	if (s.toString().length() < 1)
		            		dataLog.items.remove(index);
		            	else if (s.length() > 0)
		            		log.value = Float.parseFloat(s.toString()); 
		            	else 
		            		log.value = 0;	            	
		            }
		            else
		            {
		            	// A row not yet in the log is added only once it has text, so rows left
		            	// empty are not saved.
		            	if (s.toString().length() > 0)
		            	{
		            		item.value = Float.parseFloat(s.toString());
		            		dataLog.items.add(item);
		            	}
		            }
		            
		            if(getId() > 0)
		            {
		            	if (s.length() > 0)		            		
		            		dataLog.log_value = Float.parseFloat(s.toString()); 
		            	else
		            		dataLog.log_value = 0;
		            }
	            }	            
	        }
	}
	
	/**
	 * Linear search returning the index of the first entry whose name and unit match, ignoring
	 * case, or -1 when none match. The entries' name and unit must be non-null.
	 */
	private int dataLogsContainItem(GBItems item)
	{
		int index = -1;
		for(int i = 0; i < this.dataLog.items.size(); i++)
		{
			GBItems log = this.dataLog.items.get(i);
			if (log.name.equalsIgnoreCase(item.name) && log.unit.equalsIgnoreCase(item.unit))
				return i;
		}
		
		return index;
	}
	
	/**
	 * Asks for confirmation first; choosing NO does nothing. YES does not remove the row: it marks
	 * the log dirty, stamps deleted_on and updated_on in UTC, submits it through Database, then
	 * pops the screen.
	 */
	public void delete()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
	    builder.setTitle("Confirm Delete");
	    builder.setMessage("Are you sure you  want to delete this log?");
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    
	    builder.setPositiveButton("YES", new  DialogInterface.OnClickListener() {			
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
	 * Creates one new log per entry in dataLog.items; entries never given a value are not in that
	 * list, and an empty list saves nothing. All logs share the notes, selected event and the
	 * add-mode date held in Globals.
	 */
	public void save()
	{
		
		for (GBItems item : this.dataLog.items) {
			GBLogs log = new GBLogs();									
			log.name = item.name;		
			log.unit = item.unit;
			log.log_value = item.value;
			log.reading_on = Globals.getInstance().getNELogDate(getParent());
			log.reading_on_utc = Globals.getInstance().convertToUTC(log.reading_on, getParent());
			log.dataType = Globals.FOOD;
			log.notes = this.txtNotes.getText().toString();
			log.uuid = Globals.getInstance().getUUID();
			log.event = keyboard.getSelectedEvent();
			// The account id must be a numeric string, or parseInt throws.
			log.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
			log.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
			log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			log.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			
			((AddLogTabActivity)getParent().getTabActivity()).addToDB(log);
		}
		
	}
	
	/**
	 * Only when validate passes does it copy the event, UTC reading date, notes and update time
	 * into the loaded log, submit it, and pop the screen.
	 */
	public void update()
	{
		if (validate())
		{			
			Database DB = new Database(getParent(), true);
									    		
    		dataLog.event = keyboard.getSelectedEvent();
    		dataLog.reading_on_utc = Globals.getInstance().convertToUTC(dataLog.reading_on, getParent());
    		dataLog.notes = this.txtNotes.getText().toString();    		
    		dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
    		dataLog.dirty = true;
    		
        	DB.DataLogLogs.add(dataLog);
    		DB.submitChanges();
    		DB.dispose();
    		getParent().Pop();
		}
	}
	
	/**
	 * Edit mode checks the loaded log's log_value and shows a dialog when it fails. Add mode
	 * checks every row in items, including rows left empty, and adds one line to errorMessage per
	 * failing row. A value passes only when it is above 0 and at most 300: 0 fails, 300 passes,
	 * 300.5 fails.
	 */
	@Override
	public boolean validate() 
	{ 
		boolean result = false;
		if (this.getLogId() > 0)
		{
			if (dataLog.log_value <= 0  || dataLog.log_value > 300)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			    builder.setTitle("Glucose Buddy");
			    builder.setMessage("One or more of your entries has an error: FOOD must be >=0.0 and <300");
			    builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("OK", null);
				builder.show(); 
				result = false;
			}
			else
				result = true;
		}
		else
		{
			result = true;
			this.errorMessage = "";
			for (GBItems item : items) {
				
				if (item.value <= 0  || item.value > 300)
				{
					result = false;
					this.errorMessage += "FOOD must be >=0.0 and <300\n";				
				}
			}	
		}		
		
        return result;
    }
	
	/**
	 * Starts a new, empty log for the current account and time zone, with the first event name
	 * ("Breakfast") selected. keyboard must already exist, so this runs only after it is created.
	 */
	public void resetLog()
	{
		items = new ArrayList<GBItems>();
		dataLog = new GBLogs();								
		dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
		dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		dataLog.log_value = 0;
		dataLog.reading_on = Globals.getInstance().getNELogDate(this.getParent());
		dataLog.event = arrayValues.get(0);
		keyboard.setSelectedEvent(dataLog.event);
	}    
}
