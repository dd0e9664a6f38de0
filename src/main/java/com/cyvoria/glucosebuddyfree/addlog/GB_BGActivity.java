package com.cyvoria.glucosebuddyfree.addlog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_BGActivity<GB> extends BaseFragmentActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) return;
		Fragment newFragment = new GB_BG_Fragment();
		// Pushes a new GB_BG_Fragment as the first screen on a fresh onCreate; a
		// restored state keeps the fragments it already holds.
		Push(newFragment);
	}


}
