/*
 * Turns a scheduled broadcast into a status-bar notification whose text and sound come from the
 * intent extras. The sound name is normalised into a raw resource name, which also serves as the
 * channel id, and tapping the notification opens the dashboard.
 */
package com.cyvoria.glucosebuddyfree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class GB_NotificationReciever extends BroadcastReceiver{

	/**
	 * It is reassigned on every broadcast, so it carries no state between calls.
	 */
	NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Example: a sound extra of Soft Chime becomes soft_chime, which points at the raw
		// resource soft_chime in this package.
		String soundString = data.getString("sound").replace(" ","_").toLowerCase();
		
		Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundString);
		
		// From Android 8 a notification is shown in its channel, whose sound plays: one channel a sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The unchanged sound text becomes the channel's visible name; creating a channel
			// again with an existing id does not change that channel's sound.
			NotificationChannel channel = new NotificationChannel(soundString, data.getString("sound"), NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(path, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			nm.createNotificationChannel(channel);
		}
		
		// Ticker and body text both come from the "text" extra; the notification hides once selected.
		Intent intentTL = new Intent(context, GB_DashboardActivity.class); 
		Notification notification = new NotificationCompat.Builder(context, soundString)
			.setSmallIcon(R.drawable.ic_launcher).setTicker(data.getString("text"))
			.setContentTitle("Glucose Buddy").setContentText(data.getString("text"))
			.setContentIntent(PendingIntent.getActivity(context, 0, intentTL, PendingIntent.FLAG_IMMUTABLE))
			.setAutoCancel(true).setSound(path).build();
		
		// The fixed id 1 makes each new notification replace any one still showing.
		nm.notify(1, notification);
		
	}
}
