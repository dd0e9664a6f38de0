/*
 * Sends named local broadcasts that carry no extras through LocalBroadcastManager, so receivers in
 * the same process can react to check-in, profile and settings events. Every public method ends in
 * sendIntent, which does nothing when the context is null.
 */
package com.tellalio.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

public class TellalioEventBus {
    private static final String TAG = "TellalioEventBus";

    public final static String CHECKIN_REFRESH_NEEDED = "checkin";
    public final static String PROFILE_UPDATED = "profileUpdated";
    public static final String CHECKIN_LOAD_FINISHED = "checkinLoadFinished";

    public static void settingsDownloaded(Context context) {
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one. The event is delivered about 4000 ms later, and the context is held until
        // then.
        Handler handler = new Handler();
        handler.postDelayed(
                () -> {
                    sendIntent("settingsDownloadedEvent", context);
                }, 4000);
    }

    public static void checkinSyncRequired(Context context) {
        sendIntent(CHECKIN_REFRESH_NEEDED, context);
    }

    public static void initialCheckinLoadFinished(Context context) { sendIntent(CHECKIN_LOAD_FINISHED, context); }

    private static void sendIntent(String name, Context context) {
      if (context != null) {
        Intent intent = new Intent();
        intent.setAction(name);

        Log.d(TAG, "sendIntent: " + name);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }
    }

    public static void profileUpdated(Context context) {
        sendIntent(PROFILE_UPDATED, context);
    }
}
