/*
 * Lets the user pick a weight as a whole number plus one tenths digit, using two single-choice
 * lists inside a dialog. The unit setting in Globals decides both the range of whole numbers and
 * the kg or lb suffix. On open, value is split on '.' to choose the starting rows. Every click
 * updates pValue or cValue and calls getData, which refreshes the title. Set parses the combined
 * text, passes it through lbs_kgs outside SI mode, and hands the result to the IMyInfo listener;
 * Cancel only notifies the listener; both then dismiss.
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

public class GB_MyInfoWeightPickerDialogue extends DialogFragment {

	/**
	 * Left-list choices for the whole part and right-list choices ".0" to ".9"; both are rebuilt
	 * on every onCreateView.
	 */
	private List<String> groups=null;
	private List<String> children=null;
	
	ListView parentMenu=null;
	ListView childMenu=null;

	/**
	 * The current left and right picks; getData joins them, so "72" and ".5" give "72.5".
	 */
	String pValue="0";
	String cValue=".0";
	/**
	 * Starting weight as "whole.tenths" text; it is set before the dialog is shown and read only
	 * in onCreateView to pick the first checked rows.
	 */
	String value="";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	int groupPosition=0;
	
	TextView title=null;
	
	protected IMyInfo myInfoListner=null;

	public IMyInfo getMyInfoListner() {
		return myInfoListner;
	}

	public void setMyInfoListner(IMyInfo myInfoListner) {
		this.myInfoListner = myInfoListner;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {         
        super.onCreateView(inflater, container, savedInstanceState);
        this.getDialog().setTitle("Please Select");
        View view = inflater.inflate(R.layout.myinfo_dual_selector, null);
		groups=new ArrayList<String>();
		
		// SI units list whole numbers from 5 to 155; any other setting lists 11 to 341.
		if (Globals.getInstance().getWTHeightUnits(this.getActivity()).equalsIgnoreCase("SI"))
			for (int a=5;a<=155;a++)
				groups.add(String.format("%d", a));
		else		
			for (int a=11;a<=341;a++)
				groups.add(String.format("%d", a));
		
		children=new ArrayList<String>();
		for (int a=0;a<10;a++)
			children.add("."+String.format("%d", a));
		
        
        title=(TextView)view.findViewById(R.id.group_title);
        parentMenu = (ListView)view.findViewById(R.id.lv_component1);
        parentMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        parentMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// A new whole number resets the tenths to ".0" by rebinding the right list and
        		// checking its first row. childMenu is only assigned further down, but this
        		// listener can run only on a click, which comes after onCreateView has finished.
        		pValue=groups.get( position);

        		childMenu.setAdapter(new MyInfoListAdapter(getActivity(),children));
        		cValue=children.get(0);
       			childMenu.setItemChecked(0, true);
                getData();
        	}
        });          
        parentMenu.setAdapter(new MyInfoListAdapter(getActivity(),groups));

		// A null value falls back to "60.0". Text with no '.' part leaves the "0" and ".0"
		// defaults in place. Example: "72.5" splits into "72" and "5", giving pValue "72" and
		// cValue ".5".
		if (value == null) value="60.0";
		String x[]=value.split("\\.");
		if (x.length > 1)
		{
			pValue=x[0];
			cValue="."+x[1];
		}
		// indexOf needs an exact string match, so the stored whole part must be in the list for
		// the current units before its row can be checked.
		parentMenu.setItemChecked(groups.indexOf(pValue), true);
		
        childMenu = (ListView)view.findViewById(R.id.lv_component2);
        childMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        childMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
           {
        		cValue=children.get( position);
                getData();
           }
        });          
        
        childMenu.setAdapter(new MyInfoListAdapter(getActivity(),children));
		childMenu.setItemChecked(children.indexOf(cValue), true);

		Button Set=(Button)view.findViewById(R.id.buttonSet);
		Button Cancel=(Button)view.findViewById(R.id.buttonCancel);
        
        Set.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) 
        	{  
        		// The chosen text goes back to a float; outside SI mode it goes through lbs_kgs,
        		// and the listener gets the number formatted with %f, which gives six decimal
        		// places.
        		float x = Float.parseFloat(getData());
        		if (!Globals.getInstance().getWTHeightUnits(getActivity()).equalsIgnoreCase("SI"))
        			x = Globals.getInstance().lbs_kgs(x);
        			
                if (myInfoListner != null) myInfoListner.MyInfo_onSet(String.format("%f", x));
                dismiss();
        	}
        });
             
        Cancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) 
        	{  
                if (myInfoListner != null) myInfoListner.MyInfo_onCancel();
                dismiss();        		
        	}
        });
		
		// Fills the title from the starting picks before the dialog appears.
		getData();
        
        return view;        
	}

	/**
	 * Joins the two picks, shows them in the title with a kg or lb suffix chosen by the same units
	 * setting, and returns the joined text without the suffix.
	 */
	public String getData()
	{
		if (Globals.getInstance().getWTHeightUnits(this.getActivity()).equalsIgnoreCase("SI"))
			title.setText(pValue+ cValue+" kg");
		else
			title.setText(pValue+ cValue+" lb");
		return pValue+ cValue;
	}

}
