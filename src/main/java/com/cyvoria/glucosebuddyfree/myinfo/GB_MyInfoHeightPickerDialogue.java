/*
 * Lets the user pick a height from two linked lists and passes it to an IMyInfo listener. pValue
 * holds the whole part and cValue the fraction; every click updates them and calls getData to
 * redraw the title. onCreateView reads value once to preselect both lists, so setValue must be
 * called before the dialog is shown. Set turns the pick into a float and calls MyInfo_onSet, while
 * Cancel calls MyInfo_onCancel, and both then dismiss.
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
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.common.MyInfoListAdapter;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.List;

public class GB_MyInfoHeightPickerDialogue extends DialogFragment {
	
	private List<String> groups = null;
	private List<String> children = null;
	
	ListView parentMenu = null;
	ListView childMenu = null;
	
	String pValue = "";
	String cValue = "0";
	
	/**
	 * Preselected height as "whole.fraction", e.g. "170.5" in SI or "5.11" for 5' 11".
	 */
	String value = ".0";
	
	
	
	int groupPosition=0;
	
	TextView title = null;
	
	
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

		
		final View view = inflater.inflate(R.layout.myinfo_dual_selector, null);
		
		groups = new ArrayList<String>();
		children = new ArrayList<String>();
		
		// SI: whole centimetres plus one decimal; otherwise feet plus inches
		if (Globals.getInstance().getWTHeightUnits(getActivity()).equalsIgnoreCase("SI")) {
			// 212 centimetre rows (61 to 272) in SI, against 7 foot rows (2 to 8) in the other
			// branch.
			for (int i = 61; i <= 272; i++)
				groups.add(String.format("%d", i));
		
			for (int i = 0; i < 10; i++)
				children.add(".".concat(String.format("%d", i)));
		}
		else {
			for (int i = 2; i <= 8; i++)
				groups.add(String.format("%d", i));
			
			for (int i = 0; i < 12; i++)
				children.add(String.format("%d", i));
		}
		
		title = (TextView) view.findViewById(R.id.group_title);
		
		parentMenu = (ListView) view.findViewById(R.id.lv_component1);
		parentMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		parentMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new whole part resets the fraction to the first child entry (".0" or "0"), so
				// a stale fraction never carries over.
				pValue = groups.get(position);
				
				childMenu.setAdapter(new MyInfoListAdapter(getActivity(), children));
				cValue = children.get(0);
				childMenu.setItemChecked(0, true);
				
				getData();
			}
					
		});
		
		parentMenu.setAdapter(new MyInfoListAdapter(getActivity(), groups));
		
		
		if (value == null)
			value = "0.0";
		
		// The dot is escaped because split takes a regex; "170.5" gives "170" and "5". In SI the
		// dot is put back because the child entries are stored as ".0" to ".9". A value with no
		// dot leaves the field defaults in place.
		String[] x = value.split("\\.");
		
		if (x.length > 1)
		{
			pValue = x[0];
			if (Globals.getInstance().getWTHeightUnits(getActivity()).equalsIgnoreCase("SI") )
				cValue = "." + x[1];		
			else
				cValue = x[1];
			
		}

		parentMenu.setItemChecked(groups.indexOf(pValue), true);
		
		
		childMenu = (ListView) view.findViewById(R.id.lv_component2);
		childMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		childMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cValue = children.get(position);
				
				getData();
			}
		
		});
		
		childMenu.setAdapter(new MyInfoListAdapter(getActivity(), children));
		
		
		
		childMenu.setItemChecked(children.indexOf(cValue), true);
		
		
		Button Set = (Button) view.findViewById(R.id.buttonSet);
		Button Cancel = (Button) view.findViewById(R.id.buttonCancel);
		
		Set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In SI a string such as "170.5" parses directly. In feet mode "5.11" means 5' 11"
				// and not 5.11 feet, so the string is passed to feet_cms instead.
				float x = Float.parseFloat( getData() );
				// the listener always receives centimetres
				if (!Globals.getInstance().getWTHeightUnits(getActivity()).equalsIgnoreCase("SI"))
						x = Globals.getInstance().feet_cms(getData());
				// %f writes six decimals in the default locale, so 170.5 arrives as "170.500000".
				if (myInfoListner != null) myInfoListner.MyInfo_onSet(String.format("%f", x));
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
		
		getData();
		
		return view;
	}
	
	
	
	/**
	 * Overwrites the title and also returns the value, so title must be bound before the first
	 * call. In SI, "170" and ".5" give "170.5" with the title "170.5 cm". In feet mode, "5" and
	 * "11" give "5.11" with the title 5' 11".
	 */
	public String getData() {
		
		String s = "";
		
		if (Globals.getInstance().getWTHeightUnits(getActivity()).equalsIgnoreCase("SI")) {
			title.setText(pValue.concat(cValue).concat(" cm"));
			s = pValue.concat(cValue);
		}
		else {
			title.setText(pValue.concat("' ").concat(cValue).concat("\""));
			s = pValue.concat(".").concat(cValue);	
		}
		
		return s;
	}
	
	
	

}
