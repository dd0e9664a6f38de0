/*
 * Receives a broadcast and starts the notification-scheduling service, logging under the Autostart
 * tag once the start has been requested.
 */
package com.cyvoria.glucosebuddyfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GB_BootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent ServiceIntent = new Intent(context, GB_BootService.class);

		context.startService(ServiceIntent);

		Log.i("Autostart", "started");
	}

}
