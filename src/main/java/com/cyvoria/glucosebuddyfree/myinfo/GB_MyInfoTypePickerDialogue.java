/*
 * Shows a single-choice list of diabetes types and reports the chosen text to an IMyInfo listener.
 * A row click only stores its text in value. Set passes value to MyInfo_onSet and Cancel calls
 * MyInfo_onCancel, and both then dismiss.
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

public class GB_MyInfoTypePickerDialogue extends DialogFragment {
	
	
	
	ListView mainMenu = null;
	String value = "";
	
	/**
	 * Static, so its seven entries outlive each dialog and are reused by the next one's adapter.
	 */
	private static final ArrayList<String> arrayValues = new ArrayList<String>();
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	protected IMyInfo myInfoListner = null;
	
	public IMyInfo getMyInfoListner() {
		return myInfoListner;
	}
	public void setMyInfoListner(IMyInfo myInfoListner) {
		this.myInfoListner = myInfoListner;
	}
	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		super.onCreateView(inflater, container, savedInstanceState);
		
		getDialog().setTitle("Please Select");

		
		final View view = inflater.inflate(R.layout.gender_picker, null);
		

		// shared list, filled only once
		if (arrayValues.size() < 1) {
			arrayValues.add("Type 1");
			arrayValues.add("Type 1.5 (LADA)");
			arrayValues.add("Type 2");
			arrayValues.add("Gestational");
			arrayValues.add("Prediabetes");
			arrayValues.add("Other");
			arrayValues.add("None");
		}
		
		mainMenu = (ListView) view.findViewById(R.id.lv_select);
		mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks do not notify the listener; the choice is delivered only when Set is
				// pressed.
				value = arrayValues.get(position);
			}
					
		});
		
		mainMenu.setAdapter(new selectAdapter(getActivity(), arrayValues));
		
		
		// Matches value by exact string, e.g. "Type 2" checks the third row.
		mainMenu.setItemChecked(arrayValues.indexOf(value), true);
		
		
		Button Set = (Button) view.findViewById(R.id.buttonSet);
		Button Cancel = (Button) view.findViewById(R.id.buttonCancel);
		
		Set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// If no row was clicked, this sends the value given through setValue unchanged.
				if (myInfoListner != null) myInfoListner.MyInfo_onSet(value);
				dismiss();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myInfoListner != null) myInfoListner.MyInfo_onCancel();
				dismiss();
			}
		});

		
		return view;
	}
	

}
