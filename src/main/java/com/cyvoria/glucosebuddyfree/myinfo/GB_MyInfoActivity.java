package com.cyvoria.glucosebuddyfree.myinfo;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_MyInfoActivity extends BaseFragmentActivity	{

	/**
	 * Every onCreate, including a recreation, builds a new GB_MyInfoFragment and hands it to Push.
	 */
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Fragment newFragment = new GB_MyInfoFragment();
		Push(newFragment);
	}    	
}
