/*
 * Lets the user pick a glucose meter as a brand and a model from two linked lists, and reports it
 * to an IMyInfo listener as "brand:model". dataList maps each brand in groups to its models.
 * Clicking a brand swaps in that brand's models and selects the first one; clicking a model sets
 * cValue. Both paths call getData to refresh the title. Set sends getData's string to MyInfo_onSet
 * and Cancel calls MyInfo_onCancel, each followed by dismiss.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GB_MyInfoPrimaryMeterDialogue extends DialogFragment {
	
	Map<String, List<String>> dataList = null;
	
	private List<String> groups = Arrays.asList("Accu-Chek", "Bayer", "FreeStyle", "OneTouch", "ReliOn", "WaveSense", "Other");
	
	ListView parentMenu = null;
	ListView childMenu = null;
	String pValue = "";
	String cValue = "";
	
	String value = "";
	
	
	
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
		
		getDialog().setTitle("Please select ");

		
		final View view = inflater.inflate(R.layout.myinfo_dual_selector, null);
		

		// Built fresh on every onCreateView. Its keys must match the groups strings exactly,
		// because both click handlers look models up by the brand text.
		dataList = new HashMap<String,List<String>>();

		dataList.put("Accu-Chek", Arrays.asList("Active", "Advantage", "Aviva", "Compact", "Compact Plus", "Other"));
		dataList.put("Bayer", Arrays.asList("Breeze 2", "Contour", "Other"));
		dataList.put("FreeStyle", Arrays.asList("Flash", "Freedom", "Lite", "Precision Xtra", "Other"));
		dataList.put("OneTouch", Arrays.asList("Select", "Ultra 2", "UltraLink", "UltraMini", "UltraSmart", "Other"));
		dataList.put("ReliOn", Arrays.asList("Micro", "Ultima", "Other"));
		dataList.put("WaveSense", Arrays.asList("Jazz", "Keynote", "Keynote Pro", "Presto", "Other"));
		dataList.put("Other", Arrays.asList("Sidekick", "True2Go", "TrueResult", "TrueTrack", "Other"));
		
		
		
		title = (TextView) view.findViewById(R.id.group_title);
		
		parentMenu = (ListView) view.findViewById(R.id.lv_component1);
		parentMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		parentMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pValue = groups.get(position);
				
				childMenu.setAdapter(new MyInfoListAdapter(getActivity(), dataList.get(pValue) ));
				// Switching brand picks that brand's first model, e.g. "Bayer" gives "Breeze 2",
				// so cValue always comes from pValue's own list.
				cValue = dataList.get(pValue).get(0);
				childMenu.setItemChecked(0, true);
				
				getData();
			}
					
		});
		
		parentMenu.setAdapter(new MyInfoListAdapter(getActivity(), groups));
		
		
		// value is stored as "brand:model"
		if (value == null || value.isEmpty())
			value = "Accu-Chek:Active";
		// "OneTouch:UltraMini" splits into "OneTouch" and "UltraMini". The brand part must be a
		// dataList key, since the model list below is looked up from it.
		String[] x = value.split(":");
		
		pValue = x[0];
		cValue = x[1];

		parentMenu.setItemChecked(groups.indexOf(pValue), true);
		
		
		childMenu = (ListView) view.findViewById(R.id.lv_component2);
		childMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		childMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the current brand's list, which is the same list the child adapter shows,
				// so position picks the row that was clicked.
				List<String> lst = dataList.get(pValue);
				cValue = lst.get(position);
				
				getData();
			}
		
		});
		
		List<String> lst = dataList.get(pValue);
		childMenu.setAdapter(new MyInfoListAdapter(getActivity(), lst));
		
		
		
		childMenu.setItemChecked(lst.indexOf(cValue), true);
		
		
		
		Button Set = (Button) view.findViewById(R.id.buttonSet);
		Button Cancel = (Button) view.findViewById(R.id.buttonCancel);
		
		Set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Sends the same "brand:model" text that onCreateView splits, so the result can be
				// fed back through setValue.
				if (myInfoListner != null) myInfoListner.MyInfo_onSet(getData());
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
	 * The returned value uses a colon and the title uses a space: "Bayer" and "Contour" give
	 * "Bayer:Contour" and the title "Bayer Contour".
	 */
	public String getData() {
		
		title.setText(pValue + " " + cValue);
		
		return pValue + ":" + cValue;
	}
	
	
	

}
