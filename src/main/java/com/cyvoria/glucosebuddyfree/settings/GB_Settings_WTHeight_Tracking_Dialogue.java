/*
 * Lets the user choose SI or US units for weight and height. The caller sets the current choice
 * with setValue before the dialog is shown, and the matching row is then preselected. Tapping a
 * row stores its full label in value. Set reduces that label to "SI" or "US" and passes it to the
 * IMyInfo listener, while Cancel notifies the listener without a value. The listener and value are
 * plain fields and are not kept in saved instance state.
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
import com.cyvoria.glucosebuddyfree.myinfo.IMyInfo;

import java.util.ArrayList;

public class GB_Settings_WTHeight_Tracking_Dialogue extends DialogFragment 
{
	
	/**
	 * Static and filled once while empty, so all instances share the two labels and repeated
	 * openings add no duplicates.
	 */
	private static final ArrayList<String> arrayValues = new ArrayList<String>();
	ListView mainMenu = null; 
	
	/**
	 * Holds a full row label while the user picks, and is replaced by the short code when Set is
	 * pressed.
	 */
	String value = "";

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public IMyInfo getMyInfoListner() {
		return myInfoListner;
	}

	public void setMyInfoListner(IMyInfo myInfoListner) {
		this.myInfoListner = myInfoListner;
	}

	protected IMyInfo myInfoListner = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		getDialog().setTitle("Please select ");
	  
		View view1 = inflater.inflate(R.layout.gender_picker,null);
		
	
		if (arrayValues.size() < 1)
		{
			arrayValues.add("SI (kg/cm)");
			arrayValues.add("US (lb/ft-inch)");
			
		}
		 
        mainMenu = (ListView) view1.findViewById(R.id.lv_select);
        mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
					 public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		        	 {
						
						// position indexes arrayValues directly, which is valid because the
						// adapter is built from the same list.
						value = arrayValues.get(position);
		        	 }
            });
      
        mainMenu.setAdapter(new selectAdapter(getActivity(), arrayValues));
				
		
        // A row is preselected only if value equals one of the full labels. A short code such as
        // "SI", or an empty value, matches no row.
        mainMenu.setItemChecked(arrayValues.indexOf(value), true);
        Button Set = (Button)view1.findViewById(R.id.buttonSet);
		Button Cancel = (Button)view1.findViewById(R.id.buttonCancel);

        Set.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View a) {
		  		 
	    		// Any value other than the SI label maps to "US", including an empty value when
	    		// nothing was tapped. Example: the caller sets "SI (kg/cm)" and the user presses
	    		// Set without tapping, so the result is "SI".
	    		if (value.equalsIgnoreCase("SI (kg/cm)"))
	    		{
	    			value = "SI";
	    		}
	    		else
	    		{
	    			value = "US";
	    		}
	    		// Set and Cancel call the listener only when it is set; after recreation it may
	    		// be null.
	    		if (myInfoListner != null)
	    			myInfoListner.MyInfo_onSet(value);
	    		dismiss();
	    		
     }
    });
        
        // Cancel passes no value and leaves the caller's setting as it was before.
        Cancel.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View a) {
		  		 
	    		 if (myInfoListner != null)
	    			 myInfoListner.MyInfo_onCancel();
	    		 dismiss();
	    		 
	     }
     });
        
		return view1;
	}
	
}
