package com.cyvoria.glucosebuddyfree.myinfo;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_MyInfoActivity extends BaseFragmentActivity	{

	/**
	 * A fresh onCreate builds a new GB_MyInfoFragment and hands it to Push; a recreation keeps its fragments.
	 */
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		Fragment newFragment = new GB_MyInfoFragment();
		Push(newFragment);
	}    	
}
