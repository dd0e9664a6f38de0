/*
 * Receives the 23:00 alarm set by StreakAlarmManager and runs verifyStreak, which resets the
 * stored streak to 1 once the latest activity is over 48 hours old.
 */
package com.tellalio.android.argus.streak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.utils.Log;

public class StreakAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "StreakAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Streak Alarm Received");
        new StreakService(context).verifyStreak();
    }
}
