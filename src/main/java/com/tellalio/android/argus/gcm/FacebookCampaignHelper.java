/*
 * Reports to the Facebook app events logger that a push notification was opened, when the opening
 * intent carries a bundle under the "push" extra.
 */
package com.tellalio.android.argus.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookCampaignHelper {

    public static final String EXTRA_PUSH = "push";
    public static void logPushNotificationOpened(Intent intent, final Context context) {
        if (intent == null)
            return;

        // Check for FB campaign
        Bundle extras = intent.getBundleExtra(EXTRA_PUSH);

        // Intents without that bundle, and a null intent, log nothing.
        if (extras != null) {
            AppEventsLogger
                    .newLogger(context)
                    .logPushNotificationOpen(extras, intent.getAction());
        }
    }
}
