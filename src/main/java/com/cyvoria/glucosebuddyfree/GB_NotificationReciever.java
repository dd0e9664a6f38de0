package com.cyvoria.glucosebuddyfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class GB_NotificationReciever extends BroadcastReceiver{

	NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Ticker and body text both come from the "text" extra.
		Notification notification = new 
		Notification(R.drawable.ic_launcher, data.getString("text"), 
		System.currentTimeMillis()); 
		
		
		// Hide the notification after its selected 
		Intent intentTL = new Intent(context, GB_DashboardActivity.class); 
		notification.setLatestEventInfo(context, "Glucose Buddy", data.getString("text"), 
		    PendingIntent.getActivity(context, 0, intentTL, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE)); 
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		
		// The "sound" extra names a raw resource: spaces become underscores and letters are
		// lowercased, e.g. "Bell Ring" becomes raw/bell_ring.
		String soundString = data.getString("sound").replace(" ","_").toLowerCase();
		
		Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundString);
		notification.sound = path;
		
		// Fixed id 1, so each new reminder replaces the previous one in the status bar.
		nm.notify(1, notification);
		
	}
}
