package com.cyvoria.glucosebuddyfree.addlog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

/**
 * Hosts the Activity entry tab and pushes a fresh GB_Activity_Fragment when it is first created.
 */
public class GB_ActivityActivity<GB> extends BaseFragmentActivity  {

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Fragment newFragment = new GB_Activity_Fragment();
        Push(newFragment);
    }
}
