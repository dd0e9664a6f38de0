/*
 * Lets the user pick an insulin pump as a brand and a model from two linked lists, and reports it
 * to an IMyInfo listener as "brand:model". dataList maps each brand in groups to its models.
 * Clicking a brand replaces the model list and selects its first model, clicking a model sets
 * cValue, and both then redraw the title through getData. Set passes that string to MyInfo_onSet
 * and Cancel calls MyInfo_onCancel, and each then dismisses.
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

public class GB_MyInfoPumpDialogue extends DialogFragment {
	
	Map<String, List<String>> dataList = null;
	
	private List<String> groups = Arrays.asList("Accu-Chek", "Animus", "Deltec", "Insulet", "Medtronic", "Sooil", "Other");
	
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
		

		// Keys must equal the groups strings exactly, since clicks look up models by brand text.
		// The "Other" brand has only the single model "Other".
		dataList = new HashMap<String,List<String>>();

		dataList.put("Accu-Chek", Arrays.asList("Spirit", "Other"));
		dataList.put("Animus", Arrays.asList("2020", "Ping", "Other"));
		dataList.put("Deltec", Arrays.asList("Cozmo", "Other"));
		dataList.put("Insulet", Arrays.asList("OmniPod", "Other"));
		dataList.put("Medtronic", Arrays.asList("Paradigam 522", "Paradigam 722", "Other"));
		dataList.put("Sooil", Arrays.asList("Dana Diabecare ||", "Other"));
		dataList.put("Other", Arrays.asList("Other"));
		
		
		title = (TextView) view.findViewById(R.id.group_title);
		
		parentMenu = (ListView) view.findViewById(R.id.lv_component1);
		parentMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		parentMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pValue = groups.get(position);
				
				childMenu.setAdapter(new MyInfoListAdapter(getActivity(), dataList.get(pValue) ));
				// Switching brand selects its first model, e.g. "Animus" gives "2020", so cValue
				// always belongs to the brand in pValue.
				cValue = dataList.get(pValue).get(0);
				childMenu.setItemChecked(0, true);
				
				getData();
			}
					
		});
		
		parentMenu.setAdapter(new MyInfoListAdapter(getActivity(), groups));
		
		
		// value is stored as "brand:model"
		if (value == null || value.split(":").length < 2)
			value = "Accu-Chek:Spirit";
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
				List<String> lst = dataList.get(pValue);
				cValue = lst.get(position);
				
				getData();
			}
		
		});
		
		// The restored brand must be a dataList key, because this lookup feeds the adapter and the
		// indexOf call below.
		List<String> lst = dataList.get(pValue);
		childMenu.setAdapter(new MyInfoListAdapter(getActivity(), lst));
		
		
		
		childMenu.setItemChecked(lst.indexOf(cValue), true);
		
		
		
		Button Set = (Button) view.findViewById(R.id.buttonSet);
		Button Cancel = (Button) view.findViewById(R.id.buttonCancel);
		
		Set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The string sent here has the same "brand:model" shape that onCreateView splits
				// on.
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
	 * "Deltec" and "Cozmo" give "Deltec:Cozmo" as the result and "Deltec Cozmo" as the title.
	 */
	public String getData() {
		
		title.setText(pValue + " " + cValue);
		
		return pValue + ":" + cValue;
	}
	
	
	

}
