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

/** Dialogue box for selecting a CGMS device.  
 *	User picks a maker on the left and a model on the right
 * */
public class GB_MyInfoCGMSDialogue extends DialogFragment {

	// Models for each maker
	Map<String, List<String>> dataList = null;
	//Set of first level options
	private List<String> groups = Arrays.asList("DexCom","FreeStyle", "Medtronic", "Other");
	ListView parentMenu = null;
	ListView childMenu = null;
	String pValue = "";
	String cValue = "";
	String value = "";
	int groupPosition=0;
	TextView title = null;
	protected IMyInfo myInfoListner=null;

	/**
	 * Returns what setValue stored. Choices made in the dialog reach the caller only through
	 * MyInfo_onSet.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * Expects "maker:model". Read once in onCreateView; null or empty falls back to the default
	 * there.
	 */
	public void setValue(String p_value) {
		value = p_value;
	}
	public IMyInfo getMyInfoListner() {
		return myInfoListner;
	}
	public void setMyInfoListner(IMyInfo myInfoListner) {
		this.myInfoListner = myInfoListner;
	}	

	public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {	        
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().setTitle("Please select ");
		View rootView = inflater.inflate(R.layout.myinfo_dual_selector, null);
		// Models for each CGMS maker
		dataList = new HashMap<String, List<String>>();
		dataList.put("DexCom", Arrays.asList("Seven w/ OpenChoice","Other"));
		dataList.put("FreeStyle", Arrays.asList("Navigator","Other"));
		dataList.put("Medtronic", Arrays.asList("Guardian REAL-Time","Paradigam REAL-Time","Other"));
		dataList.put("Other", Arrays.asList("Other"));	

		title = (TextView)rootView.findViewById(R.id.group_title);
		parentMenu = (ListView)rootView.findViewById(R.id.lv_component1);
		// Single-choice mode, so only one maker row stays checked.
		parentMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		parentMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maker selected on the left
				pValue = groups.get(position);
				//Setting sub group of values
				childMenu.setAdapter(new MyInfoListAdapter(getActivity(),dataList.get(pValue)));
				
				//First item on sub group on the right will always get selected
				cValue =dataList.get(pValue).get(0);
				// Changing maker resets the model to its first entry, keeping cValue in step with
				// the checked row.
				childMenu.setItemChecked(0, true);
				getData();
			}
		});
		//Setting first level list of makers
		parentMenu.setAdapter(new MyInfoListAdapter(getActivity(),groups));
		
		// Default to Dexcom Seven w/ open choice
		if(value==null || value.length()==0)value="DexCom:Seven w/ OpenChoice";
		// The text before the first colon must be one of groups, and a model must follow the
		// colon. With no colon, x has one element and x[1] throws.
		String[] x = value.split(":");

		pValue=x[0];
		cValue=x[1];
		
		//Selecting active group item to left
		parentMenu.setItemChecked(groups.indexOf(pValue), true);
		
		//Displaying sub values of given category
		childMenu = (ListView)rootView.findViewById(R.id.lv_component2);
		// The maker listener only reaches childMenu on a click, which comes after this assignment.
		childMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		childMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//Getting sub list of values selected
				List<String> lst = dataList.get(pValue);
				
				//Selecting that option user has clicked from sub list of value menu
				cValue=lst.get(position);
				getData();
			}
		});
		//Showing sub list of value menu depending upon category selected
		List<String> lst = dataList.get(pValue);
		childMenu.setAdapter(new MyInfoListAdapter(getActivity(),lst));
		//Which value selected needs to be checked
		childMenu.setItemChecked(lst.indexOf(cValue), true);

		//Other controls
		Button Set = (Button)rootView.findViewById(R.id.buttonSet);
		Button Cancel = (Button)rootView.findViewById(R.id.buttonCancel);

		/**On click listener for confirming the selected CGMS. 
		 * */
		Set.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View v) {
				// Sends the selection as "maker:model", the same form onCreateView splits. With
				// no listener set, as after recreation, the dialog just closes.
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
		// Fills the title for the starting selection before any click.
		getData();
		return rootView;
	}	
	
	/**
	 * Shows the current selection in the title and returns it as "maker:model".
	 * */
	public String getData()	{		
		// Uses title, so this only works after onCreateView has run.
		title.setText(pValue + " " + cValue);
		return pValue + ":" + cValue;
	}
}
