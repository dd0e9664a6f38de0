/*
 * Lets the user pick a gender from a single-choice list in a dialog and reports the pick through
 * an IMyInfo listener. The caller seeds the current value with setValue and sets the listener
 * before showing the dialog. Tapping a row only updates value; nothing is reported until Set is
 * pressed, when MyInfo_onSet receives value and the dialog closes. Cancel calls MyInfo_onCancel
 * and closes the dialog.
 */
package com.cyvoria.glucosebuddyfree.myinfo;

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

public class GB_MyInfoGenderPickerDialogue extends DialogFragment { 
/**
 * Static, so both options are shared by every instance and filled only by the first onCreateView;
 * the size check there stops later openings from adding them again.
 */
private static final ArrayList<String> arrayValues = new ArrayList<String>();
ListView mainMenu =null;
String value = "";
protected IMyInfo myInfoListner = null;

public GB_MyInfoGenderPickerDialogue(){
	
	
	
}

public String getValue() {
	return value;
}

public void setValue(String value) {
	this.value = value;
}
public IMyInfo getMyInfoListner() {
	return myInfoListner;
}

public void setMyInfoListner(IMyInfo myInfoListner) {
	this.myInfoListner = myInfoListner;
}


public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	super.onCreateView(inflater, container, savedInstanceState);
    getDialog().setTitle("Please select ");
    View view1 =inflater.inflate(R.layout.gender_picker, null);

     if(arrayValues.size() < 1){
		arrayValues.add("Male");
		arrayValues.add("Female");
		
    	}
    mainMenu = (ListView) view1.findViewById(R.id.lv_select);
     mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
     mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
        		// Records the choice without reporting it; reporting waits for Set.
        		value = arrayValues.get(position);
			}
        });
    
     mainMenu.setAdapter(new selectAdapter(getActivity(), arrayValues));

     
     // Pre-checks the row whose text equals the seeded value.
     mainMenu.setItemChecked(arrayValues.indexOf(value),true);
     
     final Button Set = (Button) view1.findViewById(R.id.buttonSet);
     final Button Cancel = (Button) view1.findViewById(R.id.buttonCancel);
     
    Set.setOnClickListener(new View.OnClickListener(){
   
   @Override
   public void onClick(View v) {
    	// If no row was tapped, the value passed in through setValue is returned unchanged. With no
    	// listener set, as after recreation, the dialog just closes.
    	if (myInfoListner != null) myInfoListner.MyInfo_onSet(value);

    GB_MyInfoGenderPickerDialogue.this.dismiss();   

  }
 });
    
    Cancel.setOnClickListener(new View.OnClickListener(){
   
   @Override
   public void onClick(View v) {
	   if (myInfoListner != null) myInfoListner.MyInfo_onCancel();

    GB_MyInfoGenderPickerDialogue.this.dismiss();   

  }
 });
    
     
     return view1;
	
}


}
