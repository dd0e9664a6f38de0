/*
 * Lets the user choose on which weekdays a reminder repeats, writing each choice straight into the
 * repeatDays of the GBNotifications given by setDataLog. setDataLog must be called before the view
 * is built, since every row reads dataLog when drawn. Row position p stands for day code p+1, the
 * same 1-to-7 codes the reminders list turns into day names. Done only pops this screen; nothing
 * is saved to the database here, so the caller sees the change through the shared object.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.List;

public class GB_RepeatFragment extends BaseFragment {
	/**
	 * Static, so the seven labels are added once per process and shared by all instances; the size
	 * check keeps them from being added twice.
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
		
		View view  = inflater.inflate(R.layout.activity_logtype , null);
		
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		

		setTitle("Repeat");
		if(arrayValues.size() < 1){
			arrayValues.add("Every Monday");
			arrayValues.add("Every Tuesday");
			arrayValues.add("Every Wednesday");
			arrayValues.add("Every Thrusday");
			arrayValues.add("Every Friday");
			arrayValues.add("Every Saturday");
			arrayValues.add("Every Sunday");
		}
		mainMenu = (ListView) view.findViewById(R.id.lv_addlist);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
			
		});
		
		mainMenu.setAdapter(new TagsAdapter(getParent(), arrayValues));
		
		
		Button add = (Button)inflater.inflate(R.layout.bar_button, null);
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
	
	 public class TagsAdapter extends ArrayAdapter<String> 
	 {
		
		private final Activity context;
		private final List<String> list;
		
		public TagsAdapter(Activity context, List<String> list) {
			super(context, R.layout.cell_gradient_simple_4, list);
			
			this.context = context;
			this.list = list;
			
			
		}

		class ViewHolder {
			protected TextView text;
			protected CheckBox checkbox;
			
		}

		/**
		 * Each call inflates a fresh row and ignores convertView, so every checkbox state is read
		 * from dataLog rather than from a recycled view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.cell_gradient_simple_4, null);
			
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.cell_gradient_simple_title);
			viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
			
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.cell_gradient_simple_checkbox);
			// repeat days are stored as "1" (Monday) to "7" (Sunday)
			if(dataLog.repeatDays.contains(String.format("%d", position+1))){
				
				viewHolder.checkbox.setChecked(true);
			}else{
				viewHolder.checkbox.setChecked(false);
				
			}
			// Attached after the initial setChecked, so drawing a row never changes repeatDays.
			// For position 2 a tick adds "3" (Wednesday) and an untick removes it; the position
			// comes from the tag set below.
			viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						dataLog.repeatDays.add(String.format("%d", Integer.parseInt(buttonView.getTag().toString()) + 1 ));
					}else{
						dataLog.repeatDays.remove(String.format("%d",Integer.parseInt(buttonView.getTag().toString()) + 1));
					}
					
				}
			});
				
				
			view.setTag(viewHolder);
			

			
			// The listener parses this tag when tapped, so it must hold the row position before
			// the row is shown.
			viewHolder.checkbox.setTag(position);
			view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text.setText(list.get(position));
			
			 return view;
		}
	} 
}
