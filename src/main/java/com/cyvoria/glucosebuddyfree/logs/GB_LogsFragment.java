/*
 * Shows the logs list, filtered by the selected log types and by a time period chosen from a
 * context menu on btn_All. refreshData joins the selected type ids into a comma-separated string,
 * queries getHistoryData for the period, and sets a new LogsAdapter. Tapping a row pushes the edit
 * fragment that matches the log's dataType, passing its log id. The navigation bar holds an add
 * button, a Type button that opens GB_LogsTypeFragment, and a radio group whose month option
 * pushes the calendar. onResume reloads with the stored selectedIndex, so saved type filters and
 * new logs appear on return.
 */
package com.cyvoria.glucosebuddyfree.logs;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.addlog.AddLogTabActivity;
import com.cyvoria.glucosebuddyfree.addlog.GB_A1C_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_Activity_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_BG_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_Food_Fragment;
import com.cyvoria.glucosebuddyfree.addlog.GB_Meds_Fragment;
import com.cyvoria.glucosebuddyfree.cal.GB_MyCalFragment;
import com.cyvoria.glucosebuddyfree.common.GBLogType;
import com.cyvoria.glucosebuddyfree.common.LogsAdapter;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class GB_LogsFragment extends BaseFragment {

		
	
	/**
	 * Replaced on every refresh; the item click handler indexes it by row position, so it must
	 * always be the list given to the current adapter.
	 */
	private ArrayList<GBLogs> arrayValues = new ArrayList<GBLogs>();
	ListView mainMenu = null;
	/**
	 * Holds the same values as the context menu item ids, which onContextItemSelected stores here.
	 */
	int selectedIndex = 1; //1= All 2=7D 3=14D 4=30D 5=90D
	
	/**
	 * Assigned in onCreateView and written by refreshData, which onResume calls after the view
	 * exists.
	 */
	Button  btn_All 		= null;
	
	
	@Override
	public void onResume() {
		super.onResume(); 
		// Reloads on every resume using the last chosen period, which picks up type selections
		// saved by GB_LogsTypeFragment.
		refreshData(selectedIndex);
		

	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		LinearLayout base = (LinearLayout) super.onCreateView(inflater,  container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_logs, null);
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);
		
		setTitle("");
		
		// The button bar is detached from its inflated parent before being added to the navigation
		// bar, because a view can have only one parent and addView would otherwise throw.
		LinearLayout bar_btn = (LinearLayout)view.findViewById(R.id.btn_bar);
		LinearLayout p = (LinearLayout)bar_btn.getParent();
		p.removeView(bar_btn);
		
		bar_btn.setVisibility(View.VISIBLE);
		navigationBar.getLeftItem().addView(bar_btn);
		
		RadioGroup rg = (RadioGroup)bar_btn.findViewById(R.id.radiogroup_selection);
		
		// responds to the click of a radiobutton
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
	    {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) 
	        {
	            switch (checkedId) {
				case R.id.radioMonth:
					
					// The listener is cleared first so that re-checking the first child does not
					// call back into this handler. After this, the group no longer reacts until
					// the view is created again.
					group.setOnCheckedChangeListener(null);
					GB_MyCalFragment frag = new GB_MyCalFragment();
		     		getParent().Push(frag);	
		     		// Re-checks the first radio button so the month option does not stay selected
		     		// after the calendar is pushed.
		     		RadioButton rb = (RadioButton) group.getChildAt(0);
	            	rb.setChecked(true);
	            	
					break;

				default:
					break;
				}
	        } 
	    });
		
		mainMenu = (ListView) view.findViewById(R.id.lv_addlist);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?>arg0, View arg1, int arg2, long arg3) {
 				
				// arg2 is the row position. Each type check below is a separate if, so a dataType
				// matching none of the five constants pushes nothing.
				GBLogs log = arrayValues.get(arg2);
				// need to pass the log id into the view.
				// The logic on loading the data is based upon the log ID.
				if(log.dataType == Globals.MEDS){
					GB_Meds_Fragment frag = new GB_Meds_Fragment();
					frag.setLogId(log.log_id);
		     		getParent().Push(frag, true);	
				}
				if(log.dataType == Globals.FOOD){
					GB_Food_Fragment Food_frag = new GB_Food_Fragment();
					Food_frag.setLogId(log.log_id);
		     		getParent().Push(Food_frag, true);	
				}
				if(log.dataType == Globals.ACT){
					GB_Activity_Fragment Act_frag = new GB_Activity_Fragment();
					Act_frag.setLogId(log.log_id);
		     		getParent().Push(Act_frag, true);	
				}
				if(log.dataType == Globals.BG){
					GB_BG_Fragment BG_frag = new GB_BG_Fragment();
					BG_frag.setLogId(log.log_id);
		     		getParent().Push(BG_frag, true);	
				}
				if(log.dataType == Globals.A1C){
					GB_A1C_Fragment A1C_frag = new GB_A1C_Fragment();
					A1C_frag.setLogId(log.log_id);
		     		getParent().Push(A1C_frag, true);		
				}		
			}
		});
		
		// The add button is 32 dp-converted pixels tall with a 5-unit right margin, and sits in
		// the right side of the navigation bar.
		Button btn_add = (Button)inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
    	lp1.setMargins(0, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);	
		btn_add.setLayoutParams(lp1);
		btn_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gb_add_button, 0, 0, 0);
		btn_add.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				
				// Starts AddLogTabActivity as a separate activity; new logs appear afterwards
				// because onResume refreshes the list.
				Intent i = new Intent(getParent(), AddLogTabActivity.class);
				startActivity(i);
			}
		});
		navigationBar.getRightItem().addView(btn_add);
		
		Button btn_logType = (Button)bar_btn.findViewById(R.id.btn_log);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
    	lp2.setMargins(0, 0, 0, 0);	
    	btn_logType.setLayoutParams(lp2);
    	btn_logType.setText("Type");
    	
    	btn_logType.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				
				GB_LogsTypeFragment frag = new GB_LogsTypeFragment();
	     		getParent().Push(frag, true);	
			}
		});
		
		
		btn_All = (Button)bar_btn.findViewById(R.id.btn_all);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
    	lp3.setMargins(0, 0, Globals.getInstance().convertToPixels(40, getParent()), 0);
		btn_All.setLayoutParams(lp3);
		btn_All.setText("All");
		
		// With the menu registered, a plain tap calls showContextMenu, so the period menu opens
		// without a long press.
		registerForContextMenu(btn_All);

		btn_All.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				v.showContextMenu();
			}
		});
		return base;
	}
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {  
	    super.onCreateContextMenu(menu, v, menuInfo);  
	    menu.setHeaderTitle("Choose a time period.");
    	// Item ids 1 to 5 become selectedIndex: All, 7, 14, 30 and 90 days.
    	menu.add(0, 1, 0, "All");  
    	menu.add(0, 2, 0, "7 Day");  
	    menu.add(0, 3, 0, "14 Day");
	    menu.add(0, 4, 0, "30 Day");
	    menu.add(0, 5, 0, "90 day"); 
	}  
	
	public boolean onContextItemSelected(MenuItem item) {  

	    selectedIndex = item.getItemId();
	    refreshData(selectedIndex);
	    return super.onContextItemSelected(item);  
	}  
	
	/**
	 * If types with ids 1 and 3 are selected, ids becomes "1,3," and is trimmed to "1,3". If none
	 * are selected, the empty string is passed on unchanged.
	 */
	private void refreshData(int selectedIndex){
		
		ArrayList<GBLogType> logTypes = Globals.getInstance().getGBLogTypes(getParent());
		String ids = "";
    	for(GBLogType gbLogType: logTypes){
    		if(gbLogType.selected == true){
    			ids += gbLogType.id + ",";
    		}
    	}
    	if(ids.length() > 1){
    		ids = ids.substring(0, ids.length() - 1);
    	}
    	
		Database DB = new Database(getParent());
		Date toDate = Globals.getInstance().getToDate(new Date(), getParent());
		// This default is overwritten by every branch below. An index outside 1 to 5 runs no
		// branch and keeps the previous arrayValues, though the adapter is still rebuilt.
		Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
		
		GBLogs dataLog = new GBLogs();
		if(selectedIndex == 2){
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -7);
			arrayValues = dataLog.getHistoryData(fromDate, toDate, ids, DB);
			btn_All.setText("7D");
		}else if(selectedIndex == 3){ 
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -14);
			arrayValues = dataLog.getHistoryData(fromDate, toDate, ids, DB);
			btn_All.setText("14D");
		}else if(selectedIndex == 4){ 
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -30);
			arrayValues = dataLog.getHistoryData(fromDate, toDate, ids, DB);
			btn_All.setText("30D");
		}else if(selectedIndex == 5){ 
			fromDate = Globals.getInstance().getFromDate(toDate, "D", -90);
			arrayValues = dataLog.getHistoryData(fromDate, toDate, ids, DB);
			btn_All.setText("90D");
		}else if(selectedIndex == 1){
			// Date(0) is the Unix epoch, so "All" covers every log up to toDate.
			fromDate = new Date(0);
			arrayValues = dataLog.getHistoryData(fromDate, toDate, ids, DB);
			btn_All.setText("All");
		}

		DB.dispose();				

		// A new adapter is set after each query so the list shows the freshly loaded arrayValues.
		mainMenu.setAdapter(new LogsAdapter(getParent(), arrayValues));
	}
}
