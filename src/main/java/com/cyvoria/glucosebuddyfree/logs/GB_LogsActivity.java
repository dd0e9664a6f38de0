/*
 * Hosts the logs screen by pushing a GB_LogsFragment through the base class's Push on first
 * creation. It returns early when saved state exists, so no second fragment is pushed.
 */
package com.cyvoria.glucosebuddyfree.logs;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_LogsActivity extends BaseFragmentActivity {
	
	
   // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
 
		if (savedInstanceState != null) return;
		Fragment newFragment = new GB_LogsFragment();
		Push(newFragment);
		
	}     
}
