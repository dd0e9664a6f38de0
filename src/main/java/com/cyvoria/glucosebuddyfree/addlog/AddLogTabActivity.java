/*
 * Hosts the add-log screen as a tab activity with five tabs (BG, Meds, Food, Activity, A1C), each
 * running its own activity, and gathers their entries into one database save. savePressed first
 * asks each loaded tab's content fragment that implements IAddLog to validate, joining their error
 * messages. Only if every one passes does it call save on each, and those fragments hand their
 * logs back through addToDB into the shared Database. The Database is opened in onCreate, so
 * addToDB and savePressed depend on onCreate having run first.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Window;
import android.widget.TabHost;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBLogs;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.Date;

public class AddLogTabActivity extends TabActivity {

	/**
	 * Opened in onCreate and shared by all tabs: addToDB queues logs into its DataLogLogs and
	 * savePressed commits and disposes it.
	 */
	Database DB;
	
	protected void onStart() 
	{
		super.onStart();

	}
	
	protected void onStop() 
	{
		super.onStop();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Android requires window features to be requested before setContentView, so this call
	    // must stay ahead of it.
	    requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    
	    setContentView(R.layout.main);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.gb_status_icon);
		setTitle("Add log");

	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, GB_BGActivity.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("BG").setIndicator("BG")
	                  .setContent(intent);
	    // The tag passed to newTabSpec becomes the tab's id in the local activity manager, which
	    // is how savePressed finds it, so each tag must match an entry in its keys array.
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, GB_MedsActivity.class);
	    spec = tabHost.newTabSpec("Meds").setIndicator("Meds")
	                  .setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this, GB_FoodActivity.class);
	    spec = tabHost.newTabSpec("Food").setIndicator("Food")
	                  .setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent().setClass(this, GB_ActivityActivity.class);
	    spec = tabHost.newTabSpec("Activity").setIndicator("Activity")
	                  .setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent().setClass(this, GB_A1CActivity.class);
	    spec = tabHost.newTabSpec("A1C").setIndicator("A1C")
	                  .setContent(intent);
	    tabHost.addTab(spec);

		DB = new Database(this,true);
		// Resets the shared new-log date to now; new-log fragments read it back through
		// getNELogDate, so all tabs in one session start with the same date.
		Globals.getInstance().setNELogDate(new Date(),this);		
	}
	
	
	/**
	 * Called from the tab fragments' save methods; it only queues the log, and nothing is written
	 * until savePressed calls submitChanges.
	 */
	void addToDB(GBLogs log)
	{
		DB.DataLogLogs.add(log);
	}
	
	void savePressed()
	{
	    String[] keys = {"BG","Meds","Food","Activity","A1C"};  
	    boolean _validate = true;
	    String errorMsg = "One or more of your entries has an error:\n";
	    
	    for(String x:keys)
	    {
	    	FragmentActivity currentActivity = (FragmentActivity) getLocalActivityManager().getActivity(x);
	        // A tab the user never opened has no activity yet, so it is skipped and adds no
	        // errors.
	        if (currentActivity != null) 
	        {
	        	BaseFragment frag = (BaseFragment) currentActivity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
	        	if (frag instanceof IAddLog) 
	        	{ 
	        		boolean _valid = ((IAddLog) frag).validate();
	        		// Each failing fragment's errorMessage is appended, so one dialog lists every
	        		// problem at once.
	        		if (!_valid) {_validate = false; errorMsg+=frag.errorMessage;} 
	        	}
	        }
	    }
	    
	    if (_validate)
	    {
	    	// Saving is a second pass that runs only after all tabs validated, so no log is queued
	    	// when any tab is invalid.
	    	for(String x:keys)
	    	{
	    		FragmentActivity currentActivity = (FragmentActivity) getLocalActivityManager().getActivity(x);
	    		if (currentActivity != null) 
	    		{
	    			BaseFragment frag = (BaseFragment) currentActivity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
	    			if (frag instanceof IAddLog) { ((IAddLog) frag).save(); }
	    		}
	    	}
	    	
	    	// Fragments with empty fields queue nothing, so an untouched form leaves the list
	    	// empty and the screen stays open.
	    	if (DB.DataLogLogs.size() < 1)
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle("Glucose Buddy");
	    		builder.setMessage(" There was nothing to save.");
	    		builder.setIcon(android.R.drawable.ic_dialog_info);
	    		builder.setPositiveButton("OK", null);
	        	builder.show();
	    	}
	    	else
	    	{
		    	// Commit the queued logs, release the database, then close the whole tabbed
		    	// screen.
		    	DB.submitChanges();
		    	DB.dispose();
		    	finish();
	    	}
	    } else
	    {
		       AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  	   builder.setTitle("Glucose Buddy");
		  	   builder.setMessage(errorMsg);
		  	   builder.setIcon(android.R.drawable.ic_dialog_info);
		  	   builder.setPositiveButton("OK", null);
		  	   builder.show();	    	
	    }
	}
	

}
