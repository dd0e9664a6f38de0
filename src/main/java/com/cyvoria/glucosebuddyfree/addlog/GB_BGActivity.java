package com.cyvoria.glucosebuddyfree.addlog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_BGActivity<GB> extends BaseFragmentActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment newFragment = new GB_BG_Fragment();
		// Pushes a new GB_BG_Fragment as the first screen on every onCreate, whatever
		// savedInstanceState holds.
		Push(newFragment);
	}


}
