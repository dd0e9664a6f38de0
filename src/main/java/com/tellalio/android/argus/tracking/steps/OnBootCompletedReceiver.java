/*
 * On any broadcast it receives, without checking the intent's action, restarts the step counter
 * and the daily streak monitor and reminder. Any failure is logged and not rethrown.
 */
package com.tellalio.android.argus.tracking.steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.streak.StreakService;
import com.tellalio.android.argus.utils.Log;

public class OnBootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            StepCounterService.startStepCounter(context, true);

            StreakService streakService = new StreakService(context);
            streakService.startDailyStreakMonitor();
            streakService.startDailyReminder();
        }
        catch (Throwable t)
        {
            Log.e("OnBootCompletedReceiver", "StepCounterStarter failure!", t);
        }
    }
}
