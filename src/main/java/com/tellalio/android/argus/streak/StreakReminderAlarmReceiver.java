/*
 * Handles the 19:00 reminder alarm: it asks StreakService whether a reminder is due and, if so,
 * posts a notification with the current streak and records when it was shown. Tapping the
 * notification opens the app's launcher activity and dismisses it.
 */
package com.tellalio.android.argus.streak;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager;
import com.tellalio.android.argus.utils.Log;

public class StreakReminderAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "StreakReminderAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received");
        StreakService streakService = new StreakService(context);

        // Example: latest activity 30 hours ago and last reminder 25 hours ago are both over 23
        // hours, so it is shown; a reminder 10 hours ago would skip it.
        if (streakService.shouldShowReminder()) {
            showDailyReminder(context, streakService.getCurrentStreak());
            // Recording the time keeps shouldShowReminder false for the next 23 hours.
            streakService.onReminderShown();
        }
    }

    /**
     * A fixed ID, so a new reminder replaces one still on screen; it also serves as the request
     * code of the launch PendingIntent.
     */
    private static final int NOTIFICATION_ID = 345;
    private static final String CHANNEL_ID = "streak_reminder";

    public void showDailyReminder(Context context, int currentStreak) {
        // From Android 8 a notification is shown only in a channel the app made.
        ArgusNotificationManager.createNotificationChannelIfApplicable(context, "Streak Reminder", CHANNEL_ID);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setContentTitle(context.getString(R.string.app_name));

        // The string gets the streak and the next count as format arguments, so a streak of 4
        // supplies 4 and 5.
        String text = context.getString(R.string.streak_notification_msg, currentStreak, currentStreak + 1);
        builder.setContentText(text);

        Intent intent = new Intent(context, LaunchHelper.getLauncherClass());
        // The intent carries no extras; FLAG_IMMUTABLE satisfies Android 12's rule that each
        // PendingIntent state its mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_argus);

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(NOTIFICATION_ID, notification);
    }

}
