package com.cyvoria.glucosebuddyfree.addlog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

/**
 * Hosts the A1C entry tab and pushes a fresh GB_A1C_Fragment when it is first created.
 */
public class GB_A1CActivity<GB> extends BaseFragmentActivity  {

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	if (savedInstanceState != null) return;
    	Fragment newFragment = new GB_A1C_Fragment();
        Push(newFragment);
    }
}
