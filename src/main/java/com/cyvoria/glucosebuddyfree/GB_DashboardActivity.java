/*
 * Acts as the home screen: each tile opens another screen or an external page, and the first
 * launch shows a one-time welcome dialog. The lifecycle hooks start and end an analytics session
 * when a string resource enables it. Once the welcome flag is set, they also reset the rating
 * prompt's stored counters whenever the installed version code exceeds the one saved through
 * Globals, then let AppRater decide whether to prompt. onCreate runs before onStart, so a welcome
 * flag set there is already in place for the first onStart.
 */
package com.cyvoria.glucosebuddyfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.cyvoria.glucosebuddyfree.UI.bp.BPTabActivity;
import com.cyvoria.glucosebuddyfree.UI.weight.WeightTabActivity;
import com.cyvoria.glucosebuddyfree.addlog.AddLogTabActivity;
import com.cyvoria.glucosebuddyfree.common.AppRater;
import com.cyvoria.glucosebuddyfree.global.Globals;
import com.cyvoria.glucosebuddyfree.graph.GB_GraphActivity;
import com.cyvoria.glucosebuddyfree.logs.GB_LogsActivity;
import com.cyvoria.glucosebuddyfree.myinfo.GB_MyInfoActivity;
import com.cyvoria.glucosebuddyfree.reminders.GB_RemindersActivity;
import com.cyvoria.glucosebuddyfree.settings.GB_SettingsActivity;

public class GB_DashboardActivity<GB> extends Activity {
	
	@Override
	protected void onStart()
	{
	   super.onStart();
	   setTitle("My GB Dashboard");
	   // Analytics run only when the resource text equals true, ignoring case; any other value
	   // leaves them off here and in onStop.
	   if(getString(R.string.enable_analytics).equalsIgnoreCase("true")){
	   	      new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key)); FlurryAgent.onStartSession(this);
	   }
	   
	   // The rater is handled only after the welcome dialog has been recorded, and only when its
	   // own resource flag reads true.
	   if (Globals.getInstance().getWelcomePage(this)) {
			  if (getString(R.string.enable_rater).equalsIgnoreCase("true")) {
					// Reenable the rater, if this is a new version of the app.
					try {
						PackageInfo pinfo = getPackageManager().getPackageInfo(
								getPackageName(), 0);
						int versionNumber = pinfo.versionCode;
						// Example: an installed code of 12 against a stored 11 resets the rater
						// keys and stores 12, so the next start compares 12 with 12 and skips the
						// reset.
						if (versionNumber > Globals.getInstance()
								.getCurrentVersionCode(this)) {
							SharedPreferences prefs = getSharedPreferences(
									getString(R.string.PREFS_NAME),
									MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							// These four keys hold the rater's stored state; clearing rated and
							// dontshowagain and zeroing the launch count and first-launch time let
							// the prompt count from scratch.
							editor.putBoolean("rated", false);
							editor.putBoolean("dontshowagain", false);
							editor.putLong("launch_count", 0L);
							editor.putLong("date_firstlaunch", 0L);
							editor.commit();
							// Saving the new code after the commit makes the reset happen once per
							// version.
							Globals.getInstance().setCurrentVersionCode(this,
									versionNumber);
						}
					} catch (PackageManager.NameNotFoundException e) {
						// If the package lookup fails, nothing is reset, but AppRater still runs
						// with its current state.
						e.printStackTrace();
					}
					AppRater.app_launched(this);
				}
	   }
	}
	
	@Override
	protected void onStop()
	{
	   super.onStop();
	    
	   if(getString(R.string.enable_analytics).equalsIgnoreCase("true")){
		   	      // Ends the session opened in onStart under the same resource check, which keeps
		   	      // the two calls paired.
		   	      FlurryAgent.onEndSession(this);
	   }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the left icon is set after the
        // layout is in place.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_dashboard);
        setFeatureDrawableResource (Window.FEATURE_LEFT_ICON, R.drawable.gb_status_icon);
        
        // The first tile is cast to ImageButton and the rest to ImageView, so each cast must match
        // the view type in the layout.
        ImageButton myInfoButton = (ImageButton)findViewById(R.id.img1);
        myInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, GB_MyInfoActivity.class);
        		 startActivity(i);
			}
        });
        
        // Each tile listener builds an explicit intent to one screen and starts it on top of the
        // dashboard, which stays in the back stack.
        ImageView logsButton = (ImageView)findViewById(R.id.img2);
        logsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, GB_LogsActivity.class);
        		 startActivity(i);
			}
        });
        
        ImageView addLogButton = (ImageView)findViewById(R.id.img3);
        addLogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, AddLogTabActivity.class);
        		 startActivity(i);
			}
        });
        
        ImageView graphButton = (ImageView)findViewById(R.id.img4);
        graphButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, GB_GraphActivity.class);
        		 startActivity(i);
			}
        });
        
        ImageView settingsButton = (ImageView)findViewById(R.id.img5);
        settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, GB_SettingsActivity.class);
        		 startActivity(i);
			}
        });
        
        ImageView remindersButton = (ImageView)findViewById(R.id.img7);
        remindersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, GB_RemindersActivity.class);
        		 startActivity(i);
			}
        });
        
        ImageView weightButton = (ImageView)findViewById(R.id.img8);
        weightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, WeightTabActivity.class);
        		 startActivity(i);
			}
        });
        
        ImageView bpButton = (ImageView)findViewById(R.id.img9);
        bpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(GB_DashboardActivity.this, BPTabActivity.class);
        		 startActivity(i);
			}
        });
        
        ImageView twitter = (ImageView)findViewById(R.id.img11);
        twitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_VIEW with a web address hands the page to whichever installed app handles
				// it, such as a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.twitter.example/diabetesjournal"));
	        	 startActivity(intent);
			}
        });
        
        ImageView facebook = (ImageView)findViewById(R.id.img12);
        facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://m.facebook.example/DiabetesJournal?v=feed"));
	        	 startActivity(intent);
			}
        });
        
        // The welcome dialog appears only while the stored welcome flag is false.
        if(!Globals.getInstance().getWelcomePage(this)){
        	checkWelcome();
        }
    }
   
    void checkWelcome()
    {
    	// The flag is saved before the dialog is built, so the welcome does not appear again even
    	// if the user leaves without pressing OK.
    	Globals.getInstance().setWelcomePage(this, true);
		String messageString = "Thank you for downloading Glucose Buddy for Android, the ultimate diabetes management journal packed full of features: You'll be able to log blood sugar, carbs, medications, exercise, blood pressure, weight and even your A1C all in the palm of your hands! \n\n If you have any comments/suggestions/feedback feel free to email us at support@diabetesjournal.example\n\n====Safety Information==== \n\nAverages, charts and calculations are based upon the information manually entered. Any diagnosis or treatment decisions should only be made based on readings displayed on your glucose monitor and under the strict care of a physician.";
		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Welcome!");
	        builder.setMessage(messageString);
	        builder.setIcon(android.R.drawable.ic_dialog_info);
	        // A null listener means OK simply dismisses the dialog.
	        builder.setPositiveButton("OK", null);	
	        builder.show();
	}
}
