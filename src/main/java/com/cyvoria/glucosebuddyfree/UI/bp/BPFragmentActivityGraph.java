/*
 * Activity whose first screen is BPGraphFragment, placed in the shared content slot.
 */
package com.cyvoria.glucosebuddyfree.UI.bp;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;
import com.cyvoria.glucosebuddyfree.UI.bp.graph.BPGraphFragment;

public class BPFragmentActivityGraph extends BaseFragmentActivity {

	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		
       
		// After recreation the fragment manager restores the existing fragment, so pushing again
		// would add a duplicate.
		if (savedInstanceState != null) return;
		Fragment newFragment = new BPGraphFragment();
        this.Push(newFragment);
		
	}
	
	
	
}
