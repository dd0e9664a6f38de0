/*
 * Starts a sleep session from the clock screen. It reads alarm settings from the user profile and
 * packs them, with a new check-in and the start time, into SleepTimeParameters. It then starts
 * SleepTimeService with them and opens NightActivity.
 */
package com.tellalio.android.sleeptime;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;
import com.tellalio.android.sleeptime.service.SleepTimeService;

/**
 * Default on alarm clock start button click action.
 */
public class DefaultOnFragmentClockStartClickHandler {

    private static final String LOG_TAG = "DefaultOnFragmentClockStartClickHandler";


    public void onFragmentClockStartClick(Context context, FragmentClock fragmentClock, long startTime, UserProfile userProfile) {
        Log.i(LOG_TAG, "onStartClick");
        start(context, startTime, userProfile);
    }

    private void start(Context context, long startTime, UserProfile userProfile) {
        // Snooze cases: enabled with AUTOMATIC keeps duration 10; enabled with another type takes
        // the profile duration, default 10; disabled sends a null type and duration -1.
        SnoozeType snoozeType = userProfile.getSnoozeType(SnoozeType.AUTOMATIC);
        boolean isSnoozeEnabled = userProfile.isSnoozeEnabled(true);
        int snoozeDuration = 10;
        if (isSnoozeEnabled) {
            if (snoozeType != SnoozeType.AUTOMATIC) {
                snoozeDuration = userProfile.getSnoozeDuration(10);
            }
        } else {
            snoozeType = null;
            snoozeDuration = -1;
        }

        CheckIn checkIn = new CheckIn("sleepreport");
        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn);

        int wakeUpDiff = userProfile.getWakeUpPhase(30);
        final String ringtone = userProfile.getRingtone(SleepTimeAlarmReferences.TITLES_LIST.get(0));
        final boolean isVibrationEnabled = userProfile.isVibrateEnabled(false);

        double currentPhoneVolume = userProfile.getRingtoneVolume(1.0);
        // Scales the 0..1 volume to a percentage clamped to 0..100: 0.734 gives 73, 1.5 gives 150
        // and is clamped to 100, and a negative value gives 0.
        int volume = (int) Math.max(0L, Math.min(Math.round(currentPhoneVolume * 100.0), 100L));

        com.tellalio.android.sleeptime.service.SleepTimeParameters sleepTimeParameters =
                new com.tellalio.android.sleeptime.service.SleepTimeParameters(checkIn, startTime, wakeUpDiff,
                        snoozeType, snoozeDuration, volume, ringtone, isVibrationEnabled);
        Intent intent2 = new Intent(context, SleepTimeService.class);
        intent2.putExtra("ActionType", "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_START");
        intent2.putExtra("SleepTimeParameters", sleepTimeParameters);

        context.getApplicationContext().startService(intent2);

        Intent intent3 = new Intent(context, NightActivity.class);
        intent3.putExtra("intro", true);
        // Without NEW_TASK, starting an activity from a context that is not an Activity throws.
        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent3);
    }
}
