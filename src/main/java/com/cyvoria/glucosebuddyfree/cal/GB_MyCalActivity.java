/*
 * Shows the calendar screen by pushing a new GB_MyCalFragment, but only on a fresh start; a
 * non-null saved state returns early, so no second fragment is pushed when the activity is
 * recreated.
 */
package com.cyvoria.glucosebuddyfree.cal;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_MyCalActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) return;
		Fragment newFragment = new GB_MyCalFragment();
		Push(newFragment);
	}
}
