/*
 * On the alarm broadcast, starts SleepTimeService with a fixed ActionType extra and then brings up
 * NightActivity.
 */
package com.tellalio.android.sleeptime.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.service.SleepTimeService;

public class AlarmReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 54325430;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Intent stsServiceIntent = new Intent(context, SleepTimeService.class);
        stsServiceIntent.putExtra("ActionType", "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_FORCE");
        context.startService(stsServiceIntent);

        final Intent startNightModeIntent = new Intent(context, NightActivity.class);
        // NEW_TASK is needed because a receiver's context has no activity task; CLEAR_TOP with
        // SINGLE_TOP reuses a NightActivity already on top instead of stacking another.
        startNightModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(startNightModeIntent);
    }
}
