package com.tellalio.android.argus.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Aps;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.Observer;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Service used for receiving GCM messages. A GCM message can be a push notification displayed by
 * this application, or can trigger some process in the background.
 * A push notification can be related to some social activity, such as receiving a new comment
 * or like, or to backend data changes (ie. new check-ins available).
 * When displaying push notifications, the notifications related to social activity
 * are displayed in a dedicated notification group, consuming less space in notification bar.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String LOG_TAG = "MyGcmListenerService";

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BODY = "body";

    /**
     * When push notification has this key, it indicates that backend data should be refreshed
     * (check-ins for example).
     */
    private static final String DATA_CHANGED_KEY = "data_changed";

    /**
     * Name of {@link SharedPreferences} to be used for
     * storing and retrieving data related to push notifications.
     */
    public static final String SHARED_PREFERENCES_NAME = "GcmNotifications";

    /**
     * Key for {@link SharedPreferences} to store a serialized int array that will contain IDs of
     * non social notifications that are currently visible in notification bar.
     */
    public static final String SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS = "OtherNotificationsIds";

    /**
     * Key for {@link SharedPreferences} to store ID of social notifications
     * that is currently visible in notification bar.
     */
    public static final String SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID = "SocialMessagesId";

    /**
     * Key for {@link SharedPreferences} to store a serialized string array that will contain
     * the latest received social notifications messages.
     */
    public static final String SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES = "NewSocialMessages";

    /**
     * Key for {@link SharedPreferences} to store number of social notifications that were
     * received. If a message is deleted from list of new messages, the number of messages will not
     * be decreased accordingly. So for 100 comments it will display the first 4 messages and
     * "..and more" remaining ones. (example).
     */
    public static final String SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT = "NewSocialMessagesCount";

    /**
     * Group for social notifications. All social notifications will be displayed under one
     * notification with a group list.
     */
    private static final String SOCIAL_NOTIFICATION_GROUP = "com.cyvoria.glucosebuddyfree:social";

    /**
     * Maximum number of social notifications that can be displayed in one group.
     */
    private static final int SOCIAL_NOTIFICATION_LINES_LIMIT = 4;

    /**
     * Maximum number of non social notifications that can be displayed in notification bar.
     */
    private static final int OTHER_NOTIFICATIONS_LIMIT = 3;

    /**
     * Static, so observers registered through the static methods are shared by every instance of
     * the service.
     */
    private static LooperAwareObservable<Notification> sLooperAwareObservable = new LooperAwareObservable<>();

    /**
     * Registers an observer that receives notification objects extracted from GCM messages.
     * @param observer the observer
     */
    public static void addOnNotificationReceivedObserver(Observer<Notification> observer) {
        sLooperAwareObservable.addObserver(observer, null);
    }

    /**
     * Registers an observer that receives notification objects extracted from GCM messages
     * on given looper.
     * @param observer the observer
     */
    public static void addOnNotificationReceivedObserver(Observer<Notification> observer, Looper looper) {
        sLooperAwareObservable.addObserver(observer, looper);
    }

    /**
     * Deletes an existing notification received observer that was previously registered with {@link #addOnNotificationReceivedObserver(Observer)}.
     * @param observer the observer
     */
    public static void deleteOnNotificationReceivedObserver(Observer<Notification> observer) {
        sLooperAwareObservable.deleteObserver(observer);
    }

    /**
     * Deserializes int array from given {@link SharedPreferences} with given key by storing
     * int values into given list.
     * @param preferences preferences to use
     * @param key key from preferences
     * @param list list to fill values in
     */
    public static void getIntArrayIntoListFromSharedPreferences(
            SharedPreferences preferences, String key, List<Integer> list
    ) {
        // Appends to list without clearing it. A missing key or unparsable JSON adds nothing, and
        // failures are logged, never thrown, so callers go on with whatever the list already held.
        String values = preferences.getString(key, null);
        if (values != null) {
            try {
                int arr[] = ObjectMapperProvider
                        .getSharedJsonInstance()
                        .readValue(values, int[].class);
                if (arr != null && arr.length > 0) {
                    for (int e : arr) {
                        list.add(e);
                    }
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Could not deserialize int array for property \"" + key + "\"!", e);
            }
        }
    }

    /**
     * Serializes int array from given list and puts new value into given {@link SharedPreferences.Editor} under given key.
     * @param editor editor to use
     * @param key key for preferences
     * @param list list to get values from
     */
    public static void putListAsIntArrayIntoSharedPreference(
            SharedPreferences.Editor editor, String key, List<Integer> list
    ) {
        // If serialization fails nothing is put for the key, so applying the editor keeps the
        // previously stored value.
        try {
            String values = ObjectMapperProvider
                    .getSharedJsonInstance()
                    .writeValueAsString(list);
            editor.putString(key, values);
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Could not serialize int array for property \"" + key + "\"!", e);
        }
    }

    /**
     * Deserializes string array from given {@link SharedPreferences} with given key by storing
     * string values into given list.
     * @param preferences preferences to use
     * @param key key from preferences
     * @param list list to fill values in
     */
    public static void getStringArrayIntoListFromSharedPreferences(
            SharedPreferences preferences, String key, List<String> list
    ) {
        // Same contract as the int variant: appends only, and a missing key or bad JSON leaves the
        // list unchanged.
        String values = preferences.getString(key, null);
        if (values != null) {
            try {
                String arr[] = ObjectMapperProvider
                        .getSharedJsonInstance()
                        .readValue(values, String[].class);
                if (arr != null && arr.length > 0) {
                    list.addAll(Arrays.asList(arr));
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Could not deserialize string array for property \"" + key + "\"!", e);
            }
        }
    }

    /**
     * Serializes string array from given list and puts new value into given {@link SharedPreferences.Editor} under given key.
     * @param editor editor to use
     * @param key key for preferences
     * @param list list to get values from
     */
    public static void putListAsStringArrayIntoSharedPreference(
            SharedPreferences.Editor editor, String key, List<String> list
    ) {
        // On failure the key is not written, so the old stored messages remain after apply().
        try {
            String values = ObjectMapperProvider
                    .getSharedJsonInstance()
                    .writeValueAsString(list);
            editor.putString(key, values);
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Could not serialize string array for property \"" + key + "\"!", e);
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Without a session every message is dropped, including data_changed refreshes and
        // Facebook cards.
        Session session = null;
        try {
            session = SessionController.getDefaultSession();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not get session data!", e);
        }
        if (session == null) {
            Log.w(LOG_TAG, "User not logged in! Notification skipped!");
            return;
        }

        // Facebook cards take precedence: such messages skip the app's own notifications and are
        // not passed to observers.
        if (NotificationsManager.canPresentCard(data)) {
            Context context = getApplicationContext();
            Intent magicLinkIntent = new Intent(context, MainActivity.class);
            NotificationsManager.presentNotification(this, data, magicLinkIntent);
            return;
        }

        if (!data.isEmpty()) {
            handleGcmMessage(data);
        } else {
            Log.w(LOG_TAG, "Received new push notification  with no extras!");
        }
    }

    private void handleGcmMessage(Bundle data) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // From Android 8 a notification is shown only in a channel the app made.
        ArgusNotificationManager.createNotificationChannelIfApplicable(this, ArgusNotificationManager.FB_CHANNEL_NAME, ArgusNotificationManager.FB_CHANNEL_ID);

        // The key is removed so createNotificationFromBundle does not log it as unhandled. On API
        // 26 and above it is still consumed, but no refresh is started here.
        if (data.containsKey(DATA_CHANGED_KEY)) {
            data.remove(DATA_CHANGED_KEY);
            // backend data needs to be refreshed
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                CheckinSyncServiceAPI.loadNewerCheckins(this);
            }
        }

        // Messages with neither aps nor data become a plain title/body notification and are not
        // passed to observers.
        if (!data.containsKey("aps") && !data.containsKey("data")) {
            Log.d(LOG_TAG, "Received new silent push notification (without aps)");
            showSilentNotification(data);
        } else {
            // createNotificationFromBundle removes the keys it reads from data, so
            // showAndroidNotification later sees only the rest, such as title and body.
            Notification notification = createNotificationFromBundle(data);
            sLooperAwareObservable.notifyObservers(notification);
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Grouped social notifications are used only from API 16; on older versions social
            // messages take the regular path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && isSocialNotification(notification)) {
                showSocialNotification(preferences, notification, notificationManager);
            } else {
                showAndroidNotification(preferences, notification, notificationManager, data);
            }
        }
    }

    private void showSocialNotification(
            SharedPreferences preferences,
            Notification notification,
            NotificationManager notificationManager
    ) {
        Long l = System.currentTimeMillis();
        // All social pushes share one id: the stored one, or else the current time truncated to
        // int. Reusing it makes notify() replace the existing summary instead of adding another
        // entry.
        Integer id = preferences.getInt(SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID, l.intValue());
        android.app.Notification androidNotification =
                createSocialAndroidNotification(id, preferences, notification);
        if (androidNotification != null) {
            // The id is saved only when a notification was built; if none was built, nothing is
            // shown or stored.
            notificationManager.notify(id, androidNotification);
            preferences
                    .edit()
                    .putInt(SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID, id)
                    .apply();
        }
    }

    private void showAndroidNotification(
            SharedPreferences preferences,
            Notification notification,
            NotificationManager manager,
            Bundle extras
    ) {
        // intValue() keeps the low 32 bits of the millisecond time, so the id can be negative and
        // repeats every 2^32 ms (about 49.7 days). Two messages in the same millisecond share an
        // id, and the second replaces the first.
        Long l = System.currentTimeMillis();
        Integer id = l.intValue();
        android.app.Notification androidNotification = createNewAndroidNotification(
                id, notification, extras);

        LinkedList<Integer> otherNotificationsIds = new LinkedList<>();
        getIntArrayIntoListFromSharedPreferences(preferences,
                SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS,
                otherNotificationsIds);
        // The newest id goes to the head, so the oldest ids sit at the tail. With the limit of 3,
        // a fourth id cancels the oldest notification and drops it from the list.
        otherNotificationsIds.addFirst(id);
        while(otherNotificationsIds.size() > OTHER_NOTIFICATIONS_LIMIT) {
            manager.cancel(otherNotificationsIds.removeLast());
        }
        SharedPreferences.Editor editor = preferences.edit();
        putListAsIntArrayIntoSharedPreference(editor, SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS, otherNotificationsIds);
        editor.apply();

        // Posted after the id list is updated, so the id is already tracked when the receiver
        // later removes it.
        manager.notify(id, androidNotification);
    }

    private void showSilentNotification(Bundle extras) {
        // Initializes the Facebook SDK before AppEventsLogger is used below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        final Context context = getApplicationContext();

        // The whole message bundle is attached under "push", the same key FacebookCampaignHelper
        // reads.
        Intent launcherIntent = new Intent(context, LaunchHelper.getLauncherClass())
                .setAction(Intent.ACTION_VIEW)
                .putExtra("push", extras);

        String title = extras.getString(EXTRA_TITLE);
        String message = extras.getString(EXTRA_BODY);

        // Shown only when title or body is non-empty; a missing one falls back to the app name or
        // the unknown-message text.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
            Bundle extras1 = launcherIntent.getBundleExtra("push");
            // The open event is logged when the notification is posted, not when it is tapped,
            // because the content intent opens the launcher directly rather than the receiver.
            if (extras1 != null) {
                AppEventsLogger
                        .newLogger(this)
                        .logPushNotificationOpen(extras1, launcherIntent.getAction());
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ArgusNotificationManager.FB_CHANNEL_ID)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                    .setContentText(TextUtils.isEmpty(message) ? getString(R.string.notification_unknown_message) : message)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // A fixed id means each silent notification replaces the previous one, and it is never
            // added to the tracked id list.
            notificationManager.notify(123, builder.build());
        }
    }

    /**
     * Creates a notification object from given bundle, extracting all the required data.
     * Unhandled properties will be logged.
     * @param data bundle to get data from
     * @return new {@link Notification} object
     */
    private Notification createNotificationFromBundle(Bundle data) {
        // Each recognized key is removed after it is read, so only unknown keys are left for the
        // warning loop at the end.
        String type = data.getString("type");
        data.remove("type");
        String subType = data.getString("subtype");
        data.remove("subtype");
        String fromId = data.getString("from");
        data.remove("from");
        Long timeStamp = 0l;
        try {
            // ts and timeout are read as decimal strings. A missing key gives 0, and an unparsable
            // value is logged and stays 0.
            timeStamp = Long.valueOf(data.getString("ts", "0"));
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not parse property \"ts\"!", e);
        }
        data.remove("ts");
        String url = data.getString("url");
        data.remove("url");
        ArrayList<String> tags = data.getStringArrayList("tags");
        data.remove("tags");
        Long timeOut = 0l;
        try {
            timeOut = Long.valueOf(data.getString("timeout", "0"));
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not parse property \"timeout\"!", e);
        }
        data.remove("timeout");
        ArrayList<String> images = data.getStringArrayList("images");
        data.remove("images");

        Aps aps = null;
        if (data.containsKey("aps")) {
            ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
            try {
                JsonNode json = mapper.readTree(data.getString("aps"));
                aps = mapper.treeToValue(json, Aps.class);
                // A URL from aps overrides the top-level "url" value.
                url = aps.getURL();
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could extract property \"aps\" from notification!", e);
            }
            data.remove("aps");
        }

        // "data" is parsed after "aps" into the same Aps type, so when both are present and parse,
        // "data" decides aps and url.
        if (data.containsKey("data")) {
            ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
            try {
                JsonNode json = mapper.readTree(data.getString("data"));
                aps = mapper.treeToValue(json, Aps.class);
                url = aps.getURL();
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could extract property \"data\" from notification!", e);
            }
            data.remove("data");
        }

        if (data.size() > 0) {
            for (String key : data.keySet()) {
                // Skips the support library's wakeful-delivery key so it is not reported as
                // unhandled.
                if (!"android.support.content.wakelockid".equals(key)) {
                    Log.w(LOG_TAG, "Property \"" + key + "\" with value \"" + data.get(key) + "\" has not been handled!");
                }
            }
        }
        return new Notification(type, subType, fromId, timeStamp, url, tags, timeOut, images, aps);
    }

    /**
     * A notification counts as social when its URL contains "comments" or "likes";
     * createSocialAndroidNotification repeats this test.
     */
    private static boolean isSocialNotification(Notification notification) {
        String url = notification.getURL();
        return (
                notification != null && !TextUtils.isEmpty(url) && (
                        url.contains("comments") || url.contains("likes")
                )
        );
    }

    private int getNotificationIcon() {
        return R.drawable.ic_argus;
    }

    /**
     * Builds an Android notification object for a social type notification.
     * @param id id to identify this notification by in preferences
     * @param preferences preferences to use
     * @param notification notification instance to build Android notification from
     * @return new {@link android.app.Notification} object
     */
    private android.app.Notification createSocialAndroidNotification(
            Integer id, SharedPreferences preferences, Notification notification
    ) {
        String url = notification.getURL();
        if (!TextUtils.isEmpty(url) && (url.contains("comments") || url.contains("likes"))) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ArgusNotificationManager.FB_CHANNEL_ID);
            builder.setSmallIcon(getNotificationIcon());
            builder.setTicker(null);

            // count keeps growing until the receiver clears it, while messages keeps at most 4
            // lines. For example, 6 alerts give count 6, four shown lines and an "and more" line.
            int count = preferences.getInt(SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT, 0);
            String message = null;
            LinkedList<String> messages = new LinkedList<>();
            getStringArrayIntoListFromSharedPreferences(
                    preferences,
                    SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES,
                    messages
            );
            if (notification.getAps() != null) {
                message = notification.getAps().getAlert();
                // Empty or missing alerts are neither counted nor listed.
                if (!TextUtils.isEmpty(message)) {
                    count++;
                    messages.addFirst(message);
                }
            }
            while (messages.size() > SOCIAL_NOTIFICATION_LINES_LIMIT) {
                messages.removeLast();
            }
            Intent clickedIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
            clickedIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, id);
            clickedIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CLICKED);
            Intent cancelledIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
            cancelledIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, id);
            cancelledIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CANCELLED);
            NotificationCompat.InboxStyle inboxStyle = null;
            Uri data;
            // A single message is a plain notification that opens its own URL. From two messages
            // on it becomes an inbox summary that links to the notifications list.
            if (count > 1) {
                inboxStyle = new NotificationCompat.InboxStyle();
                Iterator<String> msgs = messages.iterator();
                while(msgs.hasNext()) {
                    inboxStyle.addLine(msgs.next());
                }
                if (count > SOCIAL_NOTIFICATION_LINES_LIMIT) {
                    inboxStyle.addLine(getString(R.string.notification_and_more));
                }
                inboxStyle.setBigContentTitle(getString(R.string.app_name));
                message = getString(R.string.notification_x_new_messages, count);
                inboxStyle.setSummaryText(message);
                data = DeepLinkUtils.URI_NOTIFICATIONS;
            } else if (!TextUtils.isEmpty(url)) {
                data = Uri.parse(notification.getURL());
            } else {
                data = DeepLinkUtils.URI_NOTIFICATIONS;
            }

            // Reached with null when aps or its alert was missing, in which case the generic text
            // is shown.
            if (message == null) {
                message = getString(R.string.notification_unknown_message);
            }

            clickedIntent.setData(data);
            cancelledIntent.setData(data);

            // The lines and count are saved before the notification is built;
            // showSocialNotification stores the id only after notify().
            SharedPreferences.Editor editor = preferences.edit();
            putListAsStringArrayIntoSharedPreference(editor, SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES, messages);
            editor.putInt(SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT, count);
            editor.apply();

            builder
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setGroup(SOCIAL_NOTIFICATION_GROUP)
                    .setGroupSummary(true);
            if (inboxStyle != null) {
                builder.setStyle(inboxStyle);
            }
            builder.setContentIntent(
                    PendingIntent.getBroadcast(this,
                            id,
                            clickedIntent,
                            PendingIntent.FLAG_IMMUTABLE));

            // Both PendingIntents use the same request code. They stay distinct because the two
            // intents have different actions.
            builder.setDeleteIntent(
                    PendingIntent.getBroadcast(this,
                            id,
                            cancelledIntent,
                            PendingIntent.FLAG_IMMUTABLE));

            builder.setDefaults(android.app.Notification.DEFAULT_LIGHTS);
            builder.setAutoCancel(true);
            return builder.build();
        }

        return null;
    }

    /**
     * Builds an Android notification object for given type of notification.
     * @param id id to identify this notification by in preferences
     * @param notification notification instance to build Android notification from
     * @param extras bundle to get some extra data from
     * @return new {@link android.app.Notification} object
     */
    private android.app.Notification createNewAndroidNotification(
            Integer id, Notification notification, Bundle extras
    ) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ArgusNotificationManager.FB_CHANNEL_ID);
        builder.setSmallIcon(getNotificationIcon());
        builder.setTicker(null);
        builder.setContentTitle(createNotificationTitle(extras));
        builder.setContentText(createNotificationMessage(notification, extras));
        Intent clickedIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
        clickedIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, id);
        clickedIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CLICKED);
        Intent cancelledIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
        cancelledIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, id);
        cancelledIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CANCELLED);
        // The click Uri is set only when aps was parsed and a URL exists; otherwise the receiver
        // opens MainActivity.
        if (notification.getAps() != null && !TextUtils.isEmpty(notification.getURL())) {
            clickedIntent.setData(Uri.parse(notification.getURL()));
        }
        // Each regular notification uses its own id as request code, so it gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of a matching existing one.
        builder.setContentIntent(
                PendingIntent.getBroadcast(this,
                        id,
                        clickedIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setDeleteIntent(
                PendingIntent.getBroadcast(this,
                        id,
                        cancelledIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);
        builder.setDefaults(android.app.Notification.DEFAULT_LIGHTS);
        return builder.build();
    }

    /**
     * Returns notification message text based on given notification instance and given extras.
     * The notification message will be either the one located in "body" property, or fallback text
     * located in "alert" property in {@link Notification#getAps()} or the unknown message text.
     * @param notification notification object to get message from
     * @param extras extras to get message from
     * @return notification message
     */
    @NonNull
    private CharSequence createNotificationMessage(@NonNull Notification notification, Bundle extras) {
        String body = extras.getString(EXTRA_BODY);
        if (!TextUtils.isEmpty(body)) {
            return body;
        } if (notification.getAps() != null && !TextUtils.isEmpty(notification.getAps().getAlert())) {
            return notification.getAps().getAlert();
        } else {
            return getString(R.string.notification_unknown_message);
        }
    }

    /**
     * Returns notification title based on given extras.
     * The notification title will be either the one located in "title" property, or fallback text
     * application name.
     * @param extras extras to get title from
     * @return notification title
     */
    @NonNull
    private CharSequence createNotificationTitle(Bundle extras) {
        String title = extras.getString(EXTRA_TITLE);
        // An empty title falls back to the app name, the same rule used for silent notifications.
        return TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
    }

}
