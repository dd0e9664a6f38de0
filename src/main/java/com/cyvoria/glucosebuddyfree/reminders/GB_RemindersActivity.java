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
		// Every onCreate pushes a new GB_RemindersFragment as the first screen, even when
		// savedInstanceState is not null.
		Fragment newFragment = new GB_RemindersFragment();
		Push(newFragment);		
	}
}
