/*
 * Activity hosting GB_Food_Fragment, pushed only on first creation; when state is restored,
 * nothing is pushed again.
 */
package com.cyvoria.glucosebuddyfree.addlog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_FoodActivity<GB> extends BaseFragmentActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) return;
		Fragment newFragment = new GB_Food_Fragment();
		Push(newFragment);		
	}

}
