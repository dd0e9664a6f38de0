/*
 * Shows a single-choice list of time-zone names in a dialog, using the gender_picker layout with
 * its list view and its Set and Cancel buttons. The names live in a static list that is filled
 * only while it is empty, so every instance of the dialog shares one copy. Both buttons only
 * dismiss the dialog.
 */
package com.cyvoria.glucosebuddyfree.settings;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.common.selectAdapter;

import java.util.ArrayList;

public class GB_Settings_TimeZoneDialogue extends DialogFragment 
{
	
	/**
	 * Static, so it is shared by every instance of this dialog. The size check below keeps later
	 * openings from appending duplicate names.
	 */
	private static final ArrayList<String> arrayValues = new ArrayList<String>();
	ListView mainMenu = null; 
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// getDialog() returns a dialog only when this fragment is shown as a dialog, so this line
		// assumes that display mode.
		getDialog().setTitle("Pick Time Zone ");
	  
		View view1 = inflater.inflate(R.layout.gender_picker,null);
		
		if (arrayValues.size() < 1)
		{
			arrayValues.add("International Date Line West");
			arrayValues.add("Midway Island");
			arrayValues.add("Samoa");
			arrayValues.add("Hawaii");
			arrayValues.add("Alaska");
		}
		 
        mainMenu = (ListView) view1.findViewById(R.id.lv_select);
        mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
					 public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		        	 {
					 }
            });
      
        // The adapter is built on the same static list, so list positions match the indexes in
        // arrayValues.
        mainMenu.setAdapter(new selectAdapter(getActivity(), arrayValues));
				
		Button Set = (Button)view1.findViewById(R.id.buttonSet);
		Button Cancel = (Button)view1.findViewById(R.id.buttonCancel);

        Set.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View a) {
						   	dismiss();
	     }
        });
        
        Cancel.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View a) {
						   	dismiss();
	     }
        });
        
		return view1;
	}
	
}
