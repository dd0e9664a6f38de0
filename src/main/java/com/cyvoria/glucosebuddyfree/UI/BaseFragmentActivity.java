/*
 * Activity with one fragment slot, R.id.activity_content, whose screens are swapped with Push,
 * removed with Pop or PopToRoot, or overlaid with dialogs. Back presses and activity results go to
 * whichever fragment fills that slot, so it must extend BaseFragment and implement
 * IActivityCustom. A modal progress dialog can wrap loading work.
 */
package com.cyvoria.glucosebuddyfree.UI;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Window;
import android.widget.TabHost;

import com.cyvoria.glucosebuddyfree.R;

public class BaseFragmentActivity extends FragmentActivity  {

	
	ProgressDialog progressDialog = null; 

	BaseFragment currentFragment = null;
	
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
    }
 
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// The fragment now in the content slot receives the result; if it does not implement
    	// IActivityCustom the cast throws ClassCastException.
    	IActivityCustom frag = (IActivityCustom) getSupportFragmentManager()
                .findFragmentById(R.id.activity_content);
    	
        
    	frag.handleActivityResult(requestCode, resultCode, data); 	
    }
    
    public void onBackPressed() 
    {
		 BaseFragment frag = (BaseFragment) getSupportFragmentManager()
		                .findFragmentById(R.id.activity_content);
		// Default handling, popping the back stack or finishing, runs only when the fragment
		// returns true.
		if (frag.onBackPressed())
		{
			super.onBackPressed();
		}
    }
     
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the content view.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // The left-icon feature is requested before setContentView, as window features must be,
        // and the icon drawable is assigned only afterwards.
        setContentView(R.layout.activity_base_new);
        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.gb_status_icon);
       
       
    }

 

    /**
     * Helper to push a new fragment onto this activity's screen and the back stack
     *
     * @param newFragment the fragment to push
     * @param animated currently ignored
     */
    public void Push(Fragment newFragment, boolean animated) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity_content, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back-stack entry lets Back or Pop bring the replaced fragment back.
        ft.addToBackStack(null);
        ft.commit();

    }
    
    
    public void Push(Fragment newFragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        ft.replace(R.id.activity_content, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // No back-stack entry is added, so the replaced fragment cannot be restored; the
        // subclasses use this for their first screen.
        ft.commit();

    }
    
    
    public void showDialog(DialogFragment newFragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	
        // A dialog already shown under the tag "dialog" is removed in the same transaction, so
        // this method leaves one such dialog on screen.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        newFragment.show(ft, "dialog");
    }

 
    public void Pop()
    {
        getSupportFragmentManager().popBackStack();
    }
    
    
    public TabHost getTabHost()
    {
    	TabActivity t =  (TabActivity) this.getParent();
       
    	
    	return t.getTabHost();
    }
    
    public TabActivity getTabActivity()
    {
    	return (TabActivity) this.getParent();
    }
    
    public void PopToRoot()
    {
    	
    	// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the fragment
    	// committed without one.
    	getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        
    	
    }

    
    public void showProgress()
    {
    	progressDialog = ProgressDialog.show(this, "Loading", "Loading data please wait...", true);
    }

    public void hideProgress()
    {
    	progressDialog.dismiss();
    }


}
