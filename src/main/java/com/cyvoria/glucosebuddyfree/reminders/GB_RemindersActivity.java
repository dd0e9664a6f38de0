package com.cyvoria.glucosebuddyfree.reminders;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_RemindersActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// must always call first
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		// A fresh onCreate pushes a new GB_RemindersFragment as the first screen; a restored
		// state keeps the fragments it already holds.
		Fragment newFragment = new GB_RemindersFragment();
		Push(newFragment);		
	}
}
