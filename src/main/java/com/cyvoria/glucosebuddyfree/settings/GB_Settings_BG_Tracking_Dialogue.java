/*
 * Single-choice dialog for BG units. It lists mmol/L and mg/dL, preselects the string given
 * through setValue and keeps the tapped entry in value. On Set it hands value to the IMyInfo
 * listener before closing, and Cancel calls MyInfo_onCancel. Callers set the value and the
 * listener before showing it, as GB_SettingsFragment does.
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

public class GB_Settings_BG_Tracking_Dialogue extends DialogFragment { 
	

	/**
	 * Static, so one list is shared by every instance and kept between openings; onCreateView
	 * fills it only while it is empty, which stops the two entries from being added again.
	 */
	private static final ArrayList<String> arrayValues = new ArrayList<String>();
	
	ListView mainMenu = null;
	
	String value = "";
	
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().setTitle("Please select ");
		View view =  inflater.inflate(R.layout.gender_picker, null);
		if (arrayValues.size() < 1) {
			arrayValues.add("mmol/L");
			arrayValues.add("mg/dL");
		}

		mainMenu = (ListView) view.findViewById(R.id.lv_select);

		mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Only records the choice; nothing is reported until Set is pressed.
				value = arrayValues.get(position);
			}
		});

		mainMenu.setAdapter(new selectAdapter(getActivity(), arrayValues));
		// indexOf matches exactly, so a value with different letter case, or an empty one, gives
		// -1 and matches no row.
		mainMenu.setItemChecked(arrayValues.indexOf(value), true);
		
		
		Button Set = (Button) view.findViewById(R.id.buttonSet);
		Button Cancel = (Button)view.findViewById(R.id.buttonCancel);
		Set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// With no listener set, as after recreation, the dialog just closes.
				if (GB_Settings_BG_Tracking_Dialogue.this.myInfoListner != null) GB_Settings_BG_Tracking_Dialogue.this.myInfoListner.MyInfo_onSet(GB_Settings_BG_Tracking_Dialogue.this.value);
				GB_Settings_BG_Tracking_Dialogue.this.dismiss();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if (GB_Settings_BG_Tracking_Dialogue.this.myInfoListner != null) GB_Settings_BG_Tracking_Dialogue.this.myInfoListner.MyInfo_onCancel();
				GB_Settings_BG_Tracking_Dialogue.this.dismiss();
			}
		});
		return view;
	}
}
