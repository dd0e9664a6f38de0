/*
 * Lets the user pick the one event, from a fixed list of sixteen labels, that a reminder is
 * coordinated with. Tapping a row writes its label into notification_event of the GBNotifications
 * given by setDataLog, and the list opens with that label's row checked. Done pops back with the
 * choice already stored in the shared object. setDataLog must be called before the view is built,
 * since onCreateView reads dataLog.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.common.selectAdapter;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;

public class GB_SelectEventFragment extends BaseFragment {
	/**
	 * Static and filled once per process, so every instance shares these labels; the size check
	 * below keeps them from being added twice.
	 */
	private static final ArrayList<String> arrayValues = new ArrayList<String>();
	ListView mainMenu = null;	
	GBNotifications dataLog = null;
	
	public GBNotifications getDataLog() {
		return dataLog;
	}


	public void setDataLog(GBNotifications dataLog) {
		this.dataLog = dataLog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		
		View view  = inflater.inflate(R.layout.cell_sound , null);
		
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		

		setTitle("Event");
		if(arrayValues.size() < 1){
			arrayValues.add("Out Of Bed");
			arrayValues.add("Before Breakfast");
			arrayValues.add("After Breakfast");
			arrayValues.add("Before Lunch");
			arrayValues.add("After Lunch");
			arrayValues.add("Before Dinner");
			arrayValues.add("After Dinner");
			arrayValues.add("Before Bed");
			arrayValues.add("During Night");
			arrayValues.add("After Bed");
			arrayValues.add("Before Snack");
			arrayValues.add("After Snack");
			arrayValues.add("Before Activity");
			arrayValues.add("During Activity");
			arrayValues.add("After Activity");
			arrayValues.add("Other");
		}
		mainMenu = (ListView) view.findViewById(R.id.selectmode);
		// Single-choice mode keeps exactly one row checked, starting from the current event set
		// below.
		mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Stored at once on each tap; there is no separate confirm step.
				dataLog.notification_event = arrayValues.get(arg2);
			}
			
		});
		
		mainMenu.setAdapter(new selectAdapter(getParent(), arrayValues));
		// indexOf returns -1 when the stored event is not one of these labels, so no label row
		// starts out matching it.
		mainMenu.setItemChecked(arrayValues.indexOf(dataLog.notification_event) ,true);
		
		
		Button add = (Button)inflater.inflate(R.layout.bar_button, null);
		// Height is 32 density units in pixels and the right margin 5 units converted the same
		// way; the left margin of 5 is raw pixels.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Globals.getInstance().convertToPixels(32, getParent()));
		lp2.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		add.setLayoutParams(lp2);
		add.setText("Done");
		add.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		
		navigationBar.getRightItem().addView(add);
		
		add.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				getParent().Pop();
			}
		});

		
		return base;
	}
	
	
}
