/*
 * Updates the stored notification records when one of the app's notifications is clicked or
 * dismissed, and opens the app on a click. The notification id from the intent is compared with
 * the stored id of the grouped social notification. On a match, the social group's stored
 * messages, count and id are cleared; otherwise the id is dropped from the stored JSON list of
 * other visible notification ids. A click with a URI opens the deep link parser activity with that
 * URI, and one without opens the main activity. Each click is also reported through the Facebook
 * campaign helper.
 */
package com.tellalio.android.argus.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Log;

import java.util.LinkedList;

/**
 * Handles on 'notification clicked' events and starts deeplink after notification is clicked.
 */
public class GcmOnNotificationActionReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "GcmOnNotificationActionReceiver";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.cyvoria.glucosebuddyfree.NotificationClicked";
    public static final String ACTION_NOTIFICATION_CANCELLED = "com.cyvoria.glucosebuddyfree.NotificationCancelled";

    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            SharedPreferences preferences = context.getSharedPreferences(MyGcmListenerService.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The defaults differ: 0 when no social id is stored, and -1 when the extra is
            // missing. So an intent without an id never matches an absent social id and falls
            // through to the list branch.
            int socialMessagesId = preferences.getInt(MyGcmListenerService.SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID, 0);
            int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
            if (socialMessagesId == notificationId) {
                preferences
                        .edit()
                        .remove(MyGcmListenerService.SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES)
                        .remove(MyGcmListenerService.SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT)
                        .remove(MyGcmListenerService.SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID)
                        .apply();
            } else {
                LinkedList<Integer> otherNotificationsIds = new LinkedList<>();
                MyGcmListenerService.getIntArrayIntoListFromSharedPreferences(
                        preferences,
                        MyGcmListenerService.SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS,
                        otherNotificationsIds
                );
                // The cast makes this remove the element equal to the id; remove(int) would
                // instead treat the id as an index.
                otherNotificationsIds.remove((Object)notificationId);
                SharedPreferences.Editor editor = preferences.edit();
                MyGcmListenerService.putListAsIntArrayIntoSharedPreference(
                        editor,
                        MyGcmListenerService.SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS,
                        otherNotificationsIds
                );
                editor.apply();
            }
            // The record update above runs for every intent, but only the clicked action launches
            // an activity; the cancelled action ends here.
            if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                if (intent.getData() != null) {
                    Intent newIntent = new Intent(context, ParseDeepLinkActivity.class);
                    newIntent.setData(intent.getData());
                    // NEW_TASK is needed because a broadcast receiver's context is not an
                    // activity.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                } else {
                    Log.w(LOG_TAG, "Notification without data received... Launching MainActivity instead of DeepLinkActivity!");
                    Intent newIntent = new Intent(context, MainActivity.class);
                    newIntent.setData(intent.getData());
                    newIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    context.startActivity(newIntent);
                }
                FacebookCampaignHelper.logPushNotificationOpened(intent,context);
            }
        }
    }
}
