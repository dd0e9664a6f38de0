/*
 * Lets the user choose which log types the logs list shows. It loads the GBLogType list from
 * Globals and shows each type as a row with a checkbox. Toggling a checkbox writes selected
 * directly onto that item object, which it finds through the checkbox tag. Done saves the whole
 * list with setGBLogTypes and pops back, where GB_LogsFragment's onResume applies the new filter.
 */
package com.cyvoria.glucosebuddyfree.logs;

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
import com.cyvoria.glucosebuddyfree.common.GBLogType;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.List;

public class GB_LogsTypeFragment extends BaseFragment  {
	
	/**
	 * The same list object is given to the adapter and saved on Done, so checkbox edits reach the
	 * saved list without copying.
	 */
	private ArrayList<GBLogType> arrayValues = null;
	ListView mainMenu = null; 
	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	

		LinearLayout base = (LinearLayout) super.onCreateView(inflater,  container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_logtype, null);
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("Filter Logs By Type");
		
		arrayValues = Globals.getInstance().getGBLogTypes(getParent());
		
		mainMenu = (ListView) view.findViewById(R.id.lv_addlist);
		// Row clicks do nothing; selection changes only through the checkboxes.
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?>arg0, View arg1, int arg2, long arg3) {
			}
		});
				
		mainMenu.setAdapter(new TagsAdapter(getParent(), arrayValues));
		Button done	 = (Button)inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
    	lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);	
		done.setLayoutParams(lp1);
		done.setText("Done");
		done.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		done.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				// The whole list is saved, including items whose checkboxes were never touched,
				// before leaving this screen.
				Globals.getInstance().setGBLogTypes(getParent(), arrayValues);
				getParent().Pop();
					
			}
		});
		
		navigationBar.getRightItem().addView(done);
		return base;
    }

    
    /**
     * getView inflates a fresh row on each call instead of reusing convertView, so each row gets
     * its own listener and tag.
     */
    public class TagsAdapter extends ArrayAdapter<GBLogType> {
    	  private final Activity context;
    	  private final List<GBLogType> list;
    	  
    	  public TagsAdapter(Activity context, List<GBLogType> list) {
    	    super(context, R.layout.cell_gradient_simple_4, list);
    	    this.context = context;
    	    this.list = list;
    	  }

	    	class ViewHolder {
	    	    protected TextView text;
	    	    protected CheckBox checkbox;
	    	  }
	    	  
	    	  @Override
	    	  public View getView(int position, View convertView, ViewGroup parent) {
	    		LayoutInflater inflator = context.getLayoutInflater();
	    	    View view = inflator.inflate(R.layout.cell_gradient_simple_4, null);
	    	    final ViewHolder viewHolder = new ViewHolder();
	    	    viewHolder.text = (TextView) view.findViewById(R.id.cell_gradient_simple_title);
	    	    viewHolder.text.setTypeface(Globals.getInstance().getFont(context));
	    	    viewHolder.checkbox = (CheckBox) view.findViewById(R.id.cell_gradient_simple_checkbox);
	    	    // The checked state is set before the listener is attached, so setting the initial
	    	    // value does not fire the listener.
	    	    viewHolder.checkbox.setChecked(list.get(position).selected);
	    	    viewHolder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	    	        @Override
	    	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	        		// The item comes from the checkbox tag set further down. That tag is in
    	        		// place before the row is returned, so it is present at any user click.
    	        		GBLogType t = (GBLogType) buttonView.getTag();
	    	        	t.selected = isChecked;
	    	        }
	    	      });
	    	    view.setTag(viewHolder);
	    	    viewHolder.checkbox.setTag(list.get(position));
	    	    
	    	    view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
	    	    
	    	    // Reads back the holder just stored in the view's tag; it is the same object as
	    	    // viewHolder.
	    	    final ViewHolder holder = (ViewHolder) view.getTag();
	    	    holder.text.setText(list.get(position).name);
	    	    return view;
	    	  }
    	}
}
