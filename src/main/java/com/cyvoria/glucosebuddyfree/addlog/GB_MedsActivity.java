/*
 * Hosts the medication screen: on first creation it pushes a new GB_Meds_Fragment, and when
 * recreated from saved state it returns early without pushing a second one.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_MedsActivity<GB> extends BaseFragmentActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {    	    	
    	super.onCreate(savedInstanceState);
    	if (savedInstanceState != null) return;
    	Fragment newFragment = new GB_Meds_Fragment();
    	this.Push(newFragment);
    }
}
