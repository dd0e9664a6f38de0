/*
 * Rebuilds the alarm schedules from the database each time it is started, then stops itself. It
 * loads all active notifications, cancels each one through the shared Globals instance and
 * registers it again according to its repeat count. Toasts mark the start and the end of the run.
 */
package com.cyvoria.glucosebuddyfree;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;

public class GB_BootService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 Toast.makeText(this, "Glucose Buddy finished scheduling notifications", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		Toast.makeText(this, "Glucose Buddy scheduling notifications", Toast.LENGTH_LONG).show();
		
		Database DB = new Database(this);
		
		GBNotifications log = new GBNotifications();
		ArrayList<GBNotifications> data = log.getAllActiveNotifications(DB);
		
		for(GBNotifications not: data){
			Globals.getInstance().cancelNotification(not, this);
			// A repeat above zero is scheduled as repeating and exactly zero as a single timed
			// alert; a negative value is left cancelled.
			if(not.repeat.intValue() > 0){
				Globals.getInstance().createRepeatingNotification(not, this);
			}else if(not.repeat.intValue() == 0){
				Globals.getInstance().createTimeBasedNotification(not, this);
			}	
		}
		
		// The database is released before stopSelf, which leads to onDestroy and its closing
		// toast.
		DB.dispose();
		
		stopSelf();
	}
	
}
