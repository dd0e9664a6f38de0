/*
 * Base fragment that inflates the shared activity_base layout, wraps its navbar in a
 * NavigationBar, and lets subclasses set the title and decide whether Back proceeds;
 * BaseFragmentActivity asks the fragment in its content slot before handling Back.
 */
package com.cyvoria.glucosebuddyfree.UI;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.R;

public class BaseFragment extends Fragment {

	public LinearLayout baseLayout = null;
	public NavigationBar navigationBar = null;
	public String errorMessage = "";
	
	public BaseFragment(){
		super();
		// A retained instance keeps the same fragment object, with its public fields, across
		// activity recreation on configuration change.
		this.setRetainInstance(true);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout base = (LinearLayout) inflater.inflate(R.layout.activity_base, null);
    	RelativeLayout nav = (RelativeLayout) base.findViewById(R.id.navbar);
    	navigationBar = new NavigationBar(nav);
    	TextView view1 = (TextView) navigationBar.getCenterItem().findViewById(R.id.nav_title);
		
	     
	    return base;
	 
	}

	
	
	 public BaseFragmentActivity getParent() {
		 return (BaseFragmentActivity) getActivity() ;
		
	}

	/**
	 * Uses navigationBar, so it works only after onCreateView has run.
	 */
	public void setTitle(String title)
	{
		TextView txt_title = (TextView) navigationBar.getCenterItem().findViewById(R.id.nav_title);
		txt_title.setText(title);
		
	}
	 
	 public boolean onBackPressed() 
	 {
		 return true;
	 }
}
