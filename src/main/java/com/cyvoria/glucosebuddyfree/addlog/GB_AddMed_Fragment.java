/*
 * Builds a screen where the user names a new medication entry, picks one of five units and saves
 * it to the database. onCreateView embeds the activity_addlist layout in the base fragment's
 * layout and binds the unit list to a shared static list. It also adds a Save button to the
 * navigation bar. A row tap stores its position in selectedIndex, which the Save handler turns
 * back into a unit string. Save refuses an empty name or a name already stored with the chosen
 * unit. Otherwise it adds the item as MEDS, commits, disposes the database and calls Pop on the
 * parent.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.common.selectAdapter;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBItems;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;

public class GB_AddMed_Fragment extends BaseFragment {

	EditText textField;
	ListView mainMenu = null;
	int selectedIndex = 0;
	/**
	 * Static, so every instance of this fragment reads the same five units; they are added once
	 * and never changed afterwards.
	 */
	private static final ArrayList<String> arrayValues = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_addlist, null);
		LinearLayout content = (LinearLayout) base.findViewById(R.id.content);  
		content.addView(view);
	    setTitle("Add New Med");
	    
	    // The size check keeps repeated views from appending the five units again, which would
	    // give ten rows.
	    if(arrayValues.size() < 1) {
	    	// List order sets the index mapping: units 0, mg 1, pills 2, puffs 3, suppositories 4.
	    	arrayValues.add("units");
	    	arrayValues.add("mg");
	    	arrayValues.add("pills");
	    	arrayValues.add("puffs");
	    	arrayValues.add("suppositories");
	    }
	    
	    textField = (EditText)view.findViewById(R.id.txt_Name);
	    
	    mainMenu = (ListView) view.findViewById(R.id.lv_Units);
	    mainMenu.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
	    mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> a, View v, int i, long id) {
        		// For example, tapping "pills" sets selectedIndex to 2, and Save later reads
        		// arrayValues.get(2).
        		selectedIndex = i;
        	}
    	});
	    
	    //create our adapter and assign the source data to the list and display it
	 	selectAdapter arrayAdapter = new selectAdapter(getParent(), arrayValues);
	    mainMenu.setAdapter(arrayAdapter);
	    
	    Button done = (Button) inflater.inflate(R.layout.bar_button, null);
	    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams
	    		(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
	    // Button height is 32 and the right margin is 5, both converted to pixels through Globals
	    // for the parent context.
	    lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
	    done.setLayoutParams(lp1);
	    done.setText("Save");
	    done.setBackgroundResource(R.drawable.ic_button_gradient_blue);

	    done.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View view) {
	    		
	    		String tempValue = textField.getText().toString();
	    		
	    		// Only an empty name fails; text of only spaces has a length above zero and is
	    		// accepted.
	    		if(tempValue.length() < 1) {
	    		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

	    			// set title
	    			alertDialogBuilder.setTitle("Invalid Name");

	    			// set dialog message
	    			alertDialogBuilder.setMessage("Please enter a valid name.");
	    			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
	    			alertDialogBuilder.setPositiveButton("OK",null);
	    			alertDialogBuilder.show();
	    		} else {
	    	    	Database DB = new Database(getParent(),true);
	    	    	GBItems item = new GBItems(DB, textField.getText().toString(), Globals.MEDS);
	    	    	
	    	    	// Both an item_id above zero and a unit equal ignoring case are needed. For
	    	    	// example, a stored "Insulin" in "units" blocks a new "Insulin" in "units",
	    	    	// but "Insulin" in "mg" reaches the save branch.
	    	    	if(item.item_id > 0 && item.unit.equalsIgnoreCase(arrayValues.get(selectedIndex)))
	    	    	{
	    	    	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

	    	    		// set title
	    	    		alertDialogBuilder.setTitle("Name Already Entered");

	    	    		// set dialog message
	    	    		alertDialogBuilder.setMessage("Please enter a different name.");
	    	    		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
	    	    		alertDialogBuilder.setPositiveButton("OK",null);
	    	    		alertDialogBuilder.show();
	    	    		// No save follows in this branch, so the database opened for the check is
	    	    		// disposed before returning.
	    	    		DB.dispose();
	    	    	} else {
	    	    		InputMethodManager imm = (InputMethodManager)getParent().getSystemService(
	    	    	      Context.INPUT_METHOD_SERVICE);
	    	    		// Hides the soft keyboard through the clicked button's window token before
	    	    		// the screen is left.
	    	    		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    	    		item.name = textField.getText().toString();
	    	    		// The unit is the last tapped row, or "units" at row 0 if no row was
	    	    		// tapped.
	    	    		item.unit = arrayValues.get(selectedIndex);
	    	    		item.dataType = Globals.MEDS;
	    	    		DB.DataLogItems.add(item);
	    	    		// submitChanges follows the add and precedes dispose, so the commit runs
	    	    		// while the database is open.
	    	    		DB.submitChanges();
	    	    		DB.dispose();
	    	    		getParent().Pop();
	    	    	}
	    		}
	    	}
	    	 
		});
	    
	    navigationBar.getRightItem().addView(done);
	    // Checking row 0 makes the shown selection match the starting selectedIndex of 0, which is
	    // "units".
	    mainMenu.setItemChecked(0, true);
	    
		return base;
	}
}
