/*
 * Shows a splash screen and, when the stored database version is below the bundled one, builds the
 * database tables on a background thread before handing off to the dashboard. Both paths end in
 * createDB_Finished. It makes sure the app's folder exists on external storage, then starts the
 * dashboard and finishes the splash.
 */
package com.cyvoria.glucosebuddyfree;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.glucosebuddyfree.data.DatabaseScript;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.io.File;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Example: a stored 1.0 against a bundled 1.2 shows the title and progress and runs the
        // task; a stored 1.2 goes straight on.
        if(Globals.getInstance().getCurrentDBVersion(this) >= Float.parseFloat(getString(R.string.BUNDLE_VERSION))){
			createDB_Finished();
		}else{
            TextView txt_title = (TextView)findViewById(R.id.txt_title);
            txt_title.setVisibility(View.VISIBLE);
            RelativeLayout lp = (RelativeLayout)findViewById(R.id.layout_progress);
            lp.setVisibility(View.VISIBLE);
            new CreateDBTask().execute(1);
		}
	}
	
	void createDB_Finished(){
		// Create the directory for glucose buddy if it's not already there.
		File root = Environment.getExternalStorageDirectory();
		String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.glucose_root_path);
		File projDir = new File(dirPath);
		if (!projDir.exists()){
			// mkdir creates only the final folder, directly under the storage root.
			projDir.mkdir();
		}
		
		Intent i = new Intent(SplashActivity.this, GB_DashboardActivity.class);
		startActivity(i);
		
		// Finishing removes the splash from the back stack, so Back from the dashboard does not
		// return here.
		finish();
	}
	
	private class CreateDBTask extends AsyncTask<Integer, Integer, Long> {

		@Override
		protected Long doInBackground(Integer... val){
			DatabaseScript script = new DatabaseScript(SplashActivity.this);
			script.generateDBTables();
			return 1L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress){
		}

		@Override
		protected void onPostExecute(Long result){
			// onPostExecute runs on the UI thread, so the dashboard is started there once the
			// tables have been generated.
			createDB_Finished();
		}
	}
}
