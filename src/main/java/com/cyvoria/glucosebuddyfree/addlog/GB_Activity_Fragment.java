/*
 * Runs the screen for adding or editing activity log entries. It builds a table with a Date row, a
 * Notes row and one numeric row for each activity item. Values are typed on a custom keyboard that
 * also picks the meal-time event. The mode depends on logId when the view is first created: 0 or
 * less means a new log, and save() sends one GBLogs per entry in dataLog.items to the tab
 * activity. Otherwise a stored log is loaded and changed in place through update() or delete().
 * Each onResume rebuilds the rows from items and keeps dataLog.items in line with them.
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

public class GB_Activity_Fragment extends BaseFragment implements IAddLog{

	/**
	 * Event labels for the keyboard, shared by every instance because the field is static;
	 * resetLog uses index 0 as the default event.
	 */
	private static final ArrayList<String> arrayValues = new ArrayList<String>();
	ListView mainMenu = null;	
	/**
	 * Items shown as value rows; each row's field is tagged with its position plus 100 so
	 * CustomTextWatcher can find the item.
	 */
	ArrayList<GBItems> items = null;
	TextView lblDate = null;
	/**
	 * Read only when the view is first created, so it must be set before that to pick edit mode
	 * over new mode.
	 */
	private int logId = 0;
	/**
	 * Holds the log being built or edited; dataLog.items holds only the items whose value has been
	 * entered.
	 */
	private GBLogs dataLog = null;
    EditText txtNotes = null;
	TableLayout tbl_main = null;	
    GB_Keyboard keyboard;
    View btn_add = null;
    /**
     * Row last highlighted by onRowClick; it is cleared when its field loses focus.
     */
    View selectedView = null;
    
	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		LinearLayout base;
		
		// The layout is built once and reused, so rows and state survive when the fragment comes
		// back. A View may have only one parent, so it is detached here before being returned
		// again.
		if (baseLayout != null) {
			//previously created, make sure we remove it from any parents
			ViewGroup parent = (ViewGroup) baseLayout.getParent();
			if (parent != null)
				parent.removeView(baseLayout);
			base = baseLayout;
		} else {
			base = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
			
			// Setup Scrollable Container
			View view = inflater.inflate(R.layout.activity_addlog_scrollable, null);
			LinearLayout content = (LinearLayout) base.findViewById(R.id.content);
			
			content.addView(view);
						
			setTitle("ACTIVITY");					
			
			// The list is static, so this guard stops the labels from being added again by each
			// new instance.
			if (arrayValues.size() < 1) {
				arrayValues.add("Before Breakfast");
				arrayValues.add("After Breakfast");			
				arrayValues.add("Before Lunch");
				arrayValues.add("After Lunch");
				arrayValues.add("Before Dinner");
				arrayValues.add("After Dinner");
				arrayValues.add("Other");
			}
			
			items = new ArrayList<GBItems>();
			// The keyboard stays disabled until a value field gains focus; decimal input is
			// allowed.
			keyboard = new GB_Keyboard(getParent(), view.findViewById(R.id.keyboard), arrayValues);
		    keyboard.setEnabled(false);
		    keyboard.setDecimal(true);
		    tbl_main = (TableLayout) view.findViewById(R.id.tbl_main);
			
			btn_add = view.findViewById(R.id.btn_add);
			TextView txt = (TextView)btn_add.findViewById(R.id.title);
			txt.setTypeface(Globals.getInstance().getFont(getParent()));
			txt.setTextSize(16);
			txt.setText("Add Activity");
			// Pushes the picker with this same items list; onResume then rebuilds the rows from
			// it.
			btn_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
										
					GB_PickActivity_Fragment newFragment = new GB_PickActivity_Fragment();
					newFragment.setDatalogItems(items);
					getParent().Push(newFragment, true);
				}
			});
			
			
			// New log: Save calls savePressed on the tab activity, which may then call save() on
			// this fragment.
			if (getLogId() < 1) {
				
				Button done = (Button)inflater.inflate(R.layout.bar_button, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																			 Globals.getInstance().convertToPixels(32, getParent()));			
				lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				done.setLayoutParams(lp);
				done.setText("Save");
				navigationBar.getRightItem().addView(done);
				done.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((AddLogTabActivity)getParent().getTabActivity()).savePressed();
					}
				});
				
				
				
				Button add = (Button)inflater.inflate(R.layout.bar_button, null);
				LinearLayout.LayoutParams lpAdd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																			 	Globals.getInstance().convertToPixels(32, getParent()));			
				lpAdd.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				add.setLayoutParams(lpAdd);
				add.setText("Add Activity");
				add.setBackgroundResource(R.drawable.ic_button_gradient_blue);
				add.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
								
				// resetLog replaces items and dataLog. It needs keyboard already built, because it
				// sets the default event on it.
				resetLog();
				
			} else { // Existing Log
				
				// Edit mode shows exactly one item, built from the stored log's name, unit and
				// value.
				btn_add.setVisibility(View.GONE);
								
				Database DB = new Database(getParent());
				dataLog = new GBLogs(getLogId(), DB);
				dataLog.items = new ArrayList<GBItems>();

				GBItems item = new GBItems();
				item.name = dataLog.name; 
				item.unit = dataLog.unit;
				item.value = dataLog.log_value;
				
				// The same GBItems object goes into both lists, so dataLogsContainItem finds it at
				// index 0 and typed values update it directly.
				dataLog.items.add(item);
				items.add(item);

				DB.dispose();

				
				//Complete Update Button
				Button done = (Button)inflater.inflate(R.layout.bar_button, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																			 Globals.getInstance().convertToPixels(32, getParent()));			
				lp.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				done.setLayoutParams(lp);
				done.setText("Update");
				navigationBar.getRightItem().addView(done);
				done.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						update();
					}
				});

				Button done2 = (Button)inflater.inflate(R.layout.bar_button, null);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																			 Globals.getInstance().convertToPixels(32, getParent()));			
				lp2.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				done2.setLayoutParams(lp2);
				done2.setText("Delete");
				navigationBar.getLeftItem().addView(done2);
				done2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						delete();
					}
				});
				
				// Restores the stored event after the keyboard is built.
				keyboard.setSelectedEvent(dataLog.event);
			}
			
			baseLayout = base;
		}

	

		
		
		return base;
	}
	
	
	/**
	 * Rebuilds the whole table on each call: a Date row, a Notes row, then one row per item. It
	 * also trims dataLog.items to the entries that still match an item. Example: items [A,B] and
	 * dataLog.items [B,C] give dataLog.items [B], with B's entered value copied onto the shown
	 * item. If nothing matches, dataLog.items is left unchanged.
	 */
	public void refreshData() {
		
		ArrayList<GBItems> _tempItems = new ArrayList<GBItems>();
		
		final LayoutInflater inflater = getParent().getLayoutInflater();
		
		tbl_main.removeAllViews();
				
		TableRow row = new TableRow(getParent());
		row.setTag(0);
		row.setClickable(true);
		
		View cell = inflater.inflate(R.layout.cell_gradient_simple_2, null);
		TextView lbl = (TextView) cell.findViewById(R.id.cell_gradient_simple_title);
		lbl.setTypeface(Globals.getInstance().getFont(getParent()));
		lbl.setText("Date");
		
		lblDate = (TextView) cell.findViewById(R.id.cell_gradient_simple_detail);
		lblDate.setTypeface(Globals.getInstance().getFont(getParent()));
		
		// Needs dataLog to exist, so it must follow resetLog or the edit-mode load.
		lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on, getResources().getString(R.string.date_format_log)));
		lblDate.setTextSize(16);
		
		row.setBackgroundResource(R.drawable.ic_cell_gradient_top);				
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			 
			
				DateTimePickerDialogue newFragment = new DateTimePickerDialogue(); 
				newFragment.setDatePickerListner(new IDatePicker() {
					public void DatePicker_onSet(Date date) {
						
						// In new mode the picked date is also cached globally, because onResume
						// and save read the date from that cache, not from dataLog.
						lblDate.setText(Globals.getInstance().getFormatedDateString(date,
							      getResources().getString(R.string.date_format_log)));


						// Cache Date
						if (getLogId() < 1) { Globals.getInstance().setNELogDate(date, getParent()); }
						dataLog.reading_on = date;
					}
					public void DatePicker_onCancel() {
					}
				});
				newFragment.setCurrentDate(dataLog.reading_on);
				getParent().showDialog(newFragment);
				
			}
		});
		row.addView(cell);
				
		// Notes
		TableRow row2 = new TableRow(getParent());
		row2.setTag(1);
		row2.setClickable(true);
		
		cell = inflater.inflate(R.layout.cell_gradient_editable, null);
		TextView lblNotes = (TextView) cell.findViewById(R.id.cell_gradient_simple_tit);
		lblNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		lblNotes.setText("Notes");

		RelativeLayout.LayoutParams paramsNote = (RelativeLayout.LayoutParams)lblNotes.getLayoutParams();
		paramsNote.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, 0, 0);
		lblNotes.setLayoutParams(paramsNote);
		
		txtNotes = (EditText) cell.findViewById(R.id.cell_gradient_simple_edit);
		txtNotes.setTypeface(Globals.getInstance().getFont(getParent()));
		// Keeps dataLog.notes in step with each edit.
		txtNotes.setText(dataLog.notes);
		txtNotes.addTextChangedListener(new TextWatcher() {
	         public void onTextChanged(CharSequence s, int start, int before, int count) { }	         
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) { }		         
	         public void afterTextChanged(Editable s) { 	        	 
				dataLog.notes = s.toString();
	         }
		});

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)txtNotes.getLayoutParams();
		
		// The Notes row takes the bottom rounded background only when no item rows follow it.
		if (items.size() > 0) {
			row2.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
		}
		else {
			row2.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
		}
		
		row2.addView(cell);

		tbl_main.addView(row);
		tbl_main.addView(row2);
		
		
		// Activity
		int cnt = 0;
		for (GBItems item : items) {
				
			TableRow row3 = new TableRow(getParent());
			row3.setTag(2);
			row3.setClickable(true);
			row3.setOnClickListener(onRowClick);
			
			cell = inflater.inflate(R.layout.cell_add_log, null);			
			TextView lblName = (TextView) cell.findViewById(R.id.cell_gradient_simple_tit);
			lblName.setTypeface(Globals.getInstance().getFont(getParent()));
			lblName.setText(item.name + " (" + item.unit + "):" );
			
			final EditText txtBG = (EditText) cell.findViewById(R.id.cell_gradient_simple_edit);			
			// TYPE_NULL, together with hiding the soft keyboard on focus, leaves the custom
			// keyboard as the only input.
			txtBG.setInputType(InputType.TYPE_NULL);			
			// Encodes the item's position. Example: the third item gets tag 102, and
			// CustomTextWatcher subtracts 100 to get index 2.
			txtBG.setTag(cnt + 100);
			
			// A value of 0 is left blank. US locale keeps '.' as the decimal mark, which
			// Float.parseFloat accepts.
			if (item.value > 0) {
				txtBG.setText(String.format(Locale.US, "%.1f", item.value));
			}
						
			// Added after setText, so filling in the starting value does not fire the watcher.
			CustomTextWatcher BGCTW = new CustomTextWatcher(txtBG); 		
			txtBG.addTextChangedListener(BGCTW);

			// On focus, the soft keyboard is hidden and the custom keyboard is aimed at this
			// field. On blur, the keyboard is disabled and the row highlight is cleared.
			txtBG.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						
						InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							
						keyboard.setTextField((EditText) v);
						keyboard.setEnabled(true);
					}else{
						
						keyboard.setEnabled(false);
						
						if (selectedView != null) {
							selectedView.setSelected(false);
							selectedView = null;
						}
					}
				}
			});

			InputFilter[] FilterArray = new InputFilter[1];
			// Caps input at 5 characters, for example "120.5".
			FilterArray[0] = new InputFilter.LengthFilter(5);
			txtBG.setFilters(FilterArray);
			
			
			// Only the last item row gets the bottom rounded background.
			if (cnt == items.size() - 1) {
				row3.setBackgroundResource(R.drawable.ic_cell_gradient_bottom);
			}
			else {
				row3.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			}		
			
			row3.addView(cell);

			tbl_main.addView(row3);
			
			// Copies any entered value onto the shown item, then keeps it for the trimmed
			// dataLog.items.
			int _index = dataLogsContainItem(item);
			if (_index >= 0) {
				item.value = dataLog.items.get(_index).value;
				_tempItems.add(item);
			}
			
			cnt++;
		}
		
		if (_tempItems.size() > 0) {
			dataLog.items = _tempItems;
		}
		
		
	}
	
	
	/**
	 * Tapping anywhere in a row focuses its field, which fires the focus listener, and highlights
	 * the row.
	 */
	public View.OnClickListener onRowClick = new View.OnClickListener() {
		public void onClick(View v) {

			EditText txt = (EditText)v.findViewById(R.id.cell_gradient_simple_edit);
			txt.requestFocus();
			v.setSelected(true);
			selectedView = v;
		}
    };
	
	
	
	// Events
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rows are rebuilt because the picker may have changed items while this fragment was
		// hidden.
		refreshData();
		
		if (getLogId() < 1) {
			
			// New logs always show the globally cached date, so a date picked earlier survives
			// leaving the screen.
			dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
			lblDate.setText(Globals.getInstance().getFormatedDateString(dataLog.reading_on,
				      getResources().getString(R.string.date_format_log)));
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		InputMethodManager imm = (InputMethodManager)getParent().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard left open by the Notes field.
		imm.hideSoftInputFromWindow(txtNotes.getWindowToken(), 0);

	}
	
	/**
	 * Matches by name and unit, ignoring case, and returns the first match's index in
	 * dataLog.items, or -1 if none matches.
	 */
	private int dataLogsContainItem(GBItems item) {
		
		int index = -1;
		
		for (int i = 0; i < dataLog.items.size(); i++) {
			GBItems log = dataLog.items.get(i);
			if (log.name.equalsIgnoreCase(item.name) && log.unit.equalsIgnoreCase(item.unit)) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	
	
	/**
	 * Asks for confirmation. YES marks the log deleted by setting deleted_on and updated_on in UTC
	 * and flagging it dirty, then submits it and pops the screen. NO only closes the dialog.
	 */
	public void delete() {
		
	
		final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you  want to delete this log?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("YES", new AlertDialog.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	 
            	 Database DB = new Database(getParent(), true);
 				
            	 	dataLog.dirty = true;
		 			dataLog.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
		 			dataLog.updated_on =  Globals.getInstance().convertToUTC(new Date(), getParent());			
		 			DB.DataLogLogs.add(dataLog);
					DB.submitChanges();
						
					DB.dispose();
					getParent().Pop();
			}
		});
	
		builder.setNegativeButton("NO",  null);		
		builder.show();


	}
	
	
	@Override
	public void save() {
		
		// Save all items
		for (GBItems item : dataLog.items) {
			GBLogs log = new GBLogs();
			log.name = item.name;
			log.unit = item.unit;
			log.log_value = item.value;		
			log.reading_on = Globals.getInstance().getNELogDate(getParent());
			log.reading_on_utc = Globals.getInstance().convertToUTC(log.reading_on, getParent());
			log.dataType = Globals.ACT;
			log.notes = txtNotes.getText().toString();
			log.uuid = Globals.getInstance().getUUID();
			log.event = keyboard.getSelectedEvent();
			// Integer.parseInt throws NumberFormatException if the account id is not a whole
			// number.
			log.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
			log.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
			log.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			log.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			
			((AddLogTabActivity)getParent().getTabActivity()).addToDB(log);
		}
	}

	/**
	 * Runs only when validate passes. It writes the event, the UTC reading time, the notes and the
	 * update time to the loaded log, flags it dirty, submits it and pops the screen.
	 */
	public void update() {
	
		if (validate()) {
			
			Database DB = new Database(getParent(), true);
			
			dataLog.event = keyboard.getSelectedEvent();
			dataLog.reading_on_utc = Globals.getInstance().convertToUTC(dataLog.reading_on, getParent());
			dataLog.notes = txtNotes.getText().toString();
			dataLog.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			dataLog.dirty = true;
			DB.DataLogLogs.add(dataLog);
			DB.submitChanges();
			DB.dispose();
			getParent().Pop();
		}
	}
	
	@Override
	public boolean validate() {
		
		boolean valid = true;

		if (getLogId() > 0) {
			if (dataLog.log_value <= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			    builder.setTitle("Glucose Buddy");
			    builder.setMessage("One or more of your entries has an error: Activity must be >0");
			    builder.setIcon(android.R.drawable.ic_dialog_info);
			    builder.setPositiveButton("OK",  null);		
			    builder.show();	
			    valid = false;
			}
		}
		else {
			errorMessage = "";
			// Validate all items
			for (GBItems item : items) {
				
				if (item.value <= 0) {
					valid = false;
					errorMessage += "Activity must be > 0 \n";
				}
			}
			
		}
		
		return valid;
	}
	
	public void resetLog() {
				
		// Reset log state
		items = new ArrayList<GBItems>();
		// A fresh log with value 0, the current account and time zone, and the cached date.
		dataLog = new GBLogs();
		dataLog.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
		dataLog.time_zone = Globals.getInstance().getTimeZoneValue(Globals.getInstance().getLocalTimeZoneName());
		dataLog.log_value = 0;
		dataLog.reading_on = Globals.getInstance().getNELogDate(getParent());
		dataLog.event = arrayValues.get(0);
		keyboard.setSelectedEvent(dataLog.event);
	}
	
	 // the CustomTextWatcher
    private class CustomTextWatcher implements TextWatcher {
         private EditText mEditText;
     
         public CustomTextWatcher(EditText e) {
             mEditText = e;
         }         
     
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {         
         }         
         public void onTextChanged(CharSequence s, int start, int before, int count) {         
         }         
         public void afterTextChanged(Editable s) {
        	 
        	 int i = Integer.parseInt(mEditText.getTag().toString()) - 100;
        	 
            // Skips edits from a field whose position is no longer inside items.
            if (i <= (items.size() - 1)) {
					
 				// Get Log
 				GBItems item = items.get(i);
 				int index = dataLogsContainItem(item);
 				
 				if (index >= 0) {
 					
 					GBItems log = dataLog.items.get(index);
 					
 					if (s.toString().length() < 1) {
 						dataLog.items.remove(index);
 					}
 					else {
 					
 						if (s.length() > 0) {					
 		 					log.value = Float.parseFloat(s.toString());
 		 				}
 		 				else {
 		 					log.value = 0;
 		 				}
 					}
				}
 				else {
 					
 					if (s.toString().length() > 0) {
 						item.value = Float.parseFloat(s.toString());
 						dataLog.items.add(item);
 					}
 				}
 				
 				// Set log_value (Edit Mode)
 				if (getLogId() > 0) {
 					if (s.length() > 0) {					
 	 					dataLog.log_value = Float.parseFloat(s.toString());
 	 				}
 	 				else {
 	 					dataLog.log_value = 0;
 	 				}
 				}
            }
         }
    }
    

}
