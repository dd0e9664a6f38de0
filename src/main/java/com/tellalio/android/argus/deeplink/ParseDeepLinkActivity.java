/*
 * Routes deep-link URIs to a fixed, ordered list of UriHandler objects, either directly from the
 * static launch helpers or through this activity when it is started with a URI. The static block
 * builds the list once, and resolveReceivedUrl walks it, stopping at the first handler that
 * accepts the URI. When the activity is started by an intent, onCreate binds MotionMonitorService.
 * Its connection callback first offers the URI to the shared check-in recorder handler. It then
 * blocks new flows while a motion session is running, and otherwise resolves the URI through the
 * full list. The shared recorder handler holds the bound service only for the length of that
 * callback.
 */
package com.tellalio.android.argus.deeplink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.deeplink.handlers.MarketUriHandler;
import com.tellalio.android.argus.deeplink.handlers.OpenInBrowserUriHandler;
import com.tellalio.android.argus.deeplink.handlers.SetupCaloriesUriHandler;
import com.tellalio.android.argus.deeplink.handlers.SleepReportUriHandler;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.deeplink.handlers.UserUriHandler;
import com.tellalio.android.argus.deeplink.handlers.WebUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.AddFoodUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.SolvobexUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.AuthenticationHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInRecorderUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInViewUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInsAddUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CloseWebviewHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.DevicesUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.DiscoverUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.EMailFriendRequestUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.EMailUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FitBitUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FriendAcceptingUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FriendsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.GroupsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.HolidayPromotionUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.IhrInsightsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.IhrMealPlansUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.LifeCoinTokenAuthenticationHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.LifeCoinWellnessUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.MealPlansUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.MyActivityUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.NewsFeedUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.NotificationsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.OpenWaterCheckinUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.PremiumPageUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.PremiumTrialUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.PromoCodeUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.ShareUrlHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.SignOutUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.StartLauncherUrlHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.WorkoutPlansUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.WorkoutsUriHandler;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.webintegration.interceptors.ChallengeUriHandler;
import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.service.ISleepTimeService;
import com.tellalio.android.sleeptime.service.SleepTimeService;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity responsible for parsing received intent's data
 */
public class ParseDeepLinkActivity extends Activity {

    private static final String LOG_TAG = "ParseDeepLinkActivity";
    /**
     * Kept as a separate field so the motion-service callback can give it the bound service and
     * call it directly. The same instance is also placed in URI_HANDLERS, so during list
     * resolution it sees whatever service was last set on it, or null once the callback has
     * cleared it.
     */
    private static final CheckInRecorderUriHandler CHECK_IN_RECORDER_URI_HANDLER = new CheckInRecorderUriHandler();

    static {
        // Order decides which handler wins, because resolution stops at the first handler whose
        // handleUri returns true. Items inserted at index 0 below end up ahead of everything added
        // first. With isHeartRateApp false, the final list starts WorkoutsUriHandler,
        // LifeCoinTokenAuthenticationHandler, MealPlansUriHandler, FitBitUriHandler and ends with
        // PromoCodeUriHandler.
        List<UriHandler> handlers = new ArrayList<UriHandler>();
        handlers.add(new FitBitUriHandler());
        handlers.add(new SignOutUriHandler());
        handlers.add(new SetupCaloriesUriHandler());
        handlers.add(new SleepReportUriHandler());
        handlers.add(new CheckInsAddUriHandler());
        handlers.add(new PremiumPageUriHandler());
        handlers.add(new AuthenticationHandler());
        handlers.add(new StartLauncherUrlHandler());
        handlers.add(new OpenInBrowserUriHandler());
        handlers.add(CHECK_IN_RECORDER_URI_HANDLER);
        handlers.add(new EMailUriHandler());
        handlers.add(new MarketUriHandler());
        handlers.add(new MyActivityUriHandler());
        handlers.add(new NewsFeedUriHandler());
        handlers.add(new DiscoverUriHandler());
        handlers.add(new GroupsUriHandler());
        handlers.add(new EMailFriendRequestUriHandler());
        handlers.add(new FriendAcceptingUriHandler());
        handlers.add(new FriendsUriHandler());
        handlers.add(new DevicesUriHandler());
        handlers.add(new CheckInViewUriHandler());
        handlers.add(new ShareUrlHandler());
        handlers.add(new UserUriHandler());
        handlers.add(new ChallengeUriHandler());
        handlers.add(new NotificationsUriHandler());
        handlers.add(new SolvobexUriHandler());
        handlers.add(new WorkoutPlansUriHandler());
        handlers.add(new WebUriHandler());
        handlers.add(new AddFoodUriHandler());
        handlers.add(new OpenWaterCheckinUriHandler());

        // With isHeartRateApp returning false, MealPlansUriHandler is put at the front of the list
        // and the two Ihr handlers are not added.
        if(isHeartRateApp()) {
            handlers.add(new IhrInsightsUriHandler());
            handlers.add(new IhrMealPlansUriHandler());
        } else {
            handlers.add(0,new MealPlansUriHandler());
        }
        handlers.add(new LifeCoinWellnessUriHandler());
        handlers.add(0, new LifeCoinTokenAuthenticationHandler());
        handlers.add(0, new WorkoutsUriHandler());
        handlers.add(new CloseWebviewHandler());
        handlers.add(new HolidayPromotionUriHandler());
        handlers.add(new PremiumTrialUriHandler());
        handlers.add(new PromoCodeUriHandler());

        // With isHeartRateApp false, this list holds 38 handlers: thirty from the plain adds
        // above, plus eight from the branch and the later calls.
        URI_HANDLERS = handlers;
    }

    private static boolean isHeartRateApp() {
        return false;
    }

    public static final List<UriHandler> URI_HANDLERS;

    /**
     * Reads SleepTimeService's state once connected. If a sleep session is active (any state other
     * than IDLE or STOPPING), it brings NightActivity forward and shows an error toast instead of
     * resolving the URI. Otherwise it resolves the URI through the full handler list. In both
     * cases it unbinds and finishes this activity.
     */
    private ServiceConnection mSleepTimeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Uri data = null;
            Intent intent = getIntent();
            if (intent != null) {
                data = intent.getData();
            }

            if (data == null) {
                Log.w(LOG_TAG, "ParseDeepLinkActivity: null data");
            }

            ISleepTimeService sleepTimeService = ISleepTimeService.Stub.asInterface(service);
            SleepTimeService.State sleepTimeServiceState = SleepTimeService.State.IDLE;
            // The service reports its state as an ordinal into SleepTimeService.State.values(), so
            // 0 maps to the first constant. On RemoteException the default IDLE is kept, and the
            // URI is resolved as if no session were running.
            try {
                sleepTimeServiceState = SleepTimeService.State
                        .values()[sleepTimeService.getState()];
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Could not get SleepTimeServiceState!", e);
            }

            if (sleepTimeServiceState != SleepTimeService.State.IDLE
                    && sleepTimeServiceState != SleepTimeService.State.STOPPING) {
                Intent intentNightActivity = new Intent(ParseDeepLinkActivity.this,
                        NightActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses an existing NightActivity instance and removes
                // the activities above it, rather than stacking a second copy.
                intentNightActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentNightActivity);
                ToastUtils.makeErrorToast(getApplicationContext(),
                        "Before starting new activity, please finish previous one!",
                        Toast.LENGTH_LONG).show();
            } else if (data != null) {
                resolveReceivedUrl(ParseDeepLinkActivity.this, data, null);
            }

            // Unbinding here makes the connection one-shot; the service is needed only to read its
            // state for this one URI.
            unbindService(this);

            ParseDeepLinkActivity.this.finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Connection used by onCreate. It lends the bound motion service to the shared recorder
     * handler and lets that handler try the URI first. It then reads the motion state and clears
     * the service again, so the static handler keeps no reference after this callback.
     */
    private ServiceConnection mMotionMonitorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Uri data = null;
            Intent intent = getIntent();
            if (intent != null) {
                data = intent.getData();
            }

            if (data == null) {
                Log.w(LOG_TAG, "ParseDeepLinkActivity: null data");
            }

            IMotionMonitorService iMotionMonitorService = IMotionMonitorService.Stub
                    .asInterface(service);
            // Both handleUri and getState below use the service set here, so this call must come
            // before them.
            CHECK_IN_RECORDER_URI_HANDLER.setIMotionMonitorService(iMotionMonitorService);
            boolean callFinish = false;
            boolean isResolved = false;
            if (data != null) {
                // If the recorder handler accepts the URI, isResolved becomes true and the later
                // block is skipped. callFinish then stays false, and this activity is not finished
                // in this callback.
                isResolved = CHECK_IN_RECORDER_URI_HANDLER.handleUri(ParseDeepLinkActivity.this,
                        data, null);
            }
            MotionMonitorService.State state = null;
            try {
                // If getState throws, state stays null. Null is neither IDLE nor STOPPING, so the
                // branch below treats the service as busy and opens MotionProcessorActivity.
                state = CHECK_IN_RECORDER_URI_HANDLER.getState();
            } catch (IMotionMonitorServiceNotPresentException e) {
                e.printStackTrace();
            }
            CHECK_IN_RECORDER_URI_HANDLER.setIMotionMonitorService(null);

            if(!isResolved) {
                // Any state other than IDLE or STOPPING means a motion session is in progress. The
                // MotionProcessorActivity is brought forward instead of starting the new URI's
                // flow.
                if(state != MotionMonitorService.State.IDLE && state != MotionMonitorService.State.STOPPING) {
                    Intent intentNightActivity = new Intent(ParseDeepLinkActivity.this,
                            MotionProcessorActivity.class);
                    intentNightActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentNightActivity);
                    ToastUtils.makeErrorToast(getApplicationContext(),
                            "Before starting new activity, please finish previous one!",
                            Toast.LENGTH_LONG).show();
                    callFinish = true;
                } else if (data != null) {
                    // The service is idle, so the URI goes through the full ordered list. That
                    // list includes the recorder handler again, which now has no service because
                    // it was cleared above.
                    resolveReceivedUrl(ParseDeepLinkActivity.this, data, null);
                    callFinish = true;
                }
            }

            unbindService(this);

            // callFinish is false when the recorder resolved the URI, or when data was null while
            // the service was idle. In those cases this activity stays open after unbinding.
            if (callFinish) {
                ParseDeepLinkActivity.this.finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the shared handler's service reference when the connection drops, so the
            // static handler does not keep the disconnected service.
            CHECK_IN_RECORDER_URI_HANDLER.setIMotionMonitorService(null);
        }
    };

    /**
     * Launches an add check-in activity for an activity definition
     */
    public static void launchAddCheckInActivity(Activity source,
                                                ActivityDefinition activityDefinition) {
        launchAddCheckInActivity(source, activityDefinition, null);
    }

    /**
     * Launches an add check-in activity for an activity definition with additional params
     */
    public static void launchAddCheckInActivity(Activity source,
                                                ActivityDefinition activityDefinition,
                                                Bundle params) {
        // If no URI can be built from the definition, nothing is launched and the caller is not
        // told. The boolean from launchDeepLinkActivity is also dropped.
        Uri uri = DeepLinkUtils.newCheckInAddUri(activityDefinition);
        if (uri != null) {
            launchDeepLinkActivity(source, uri, params);
        }
    }

    /**
     * Launches deep link activity using a uri and context
     */
    public static boolean launchDeepLinkActivity(Context context, Uri data) {
        return launchDeepLinkActivity(context, data, null);
    }

    /**
     * Launches deep link activity using a uri and context with additional params
     */
    public static boolean launchDeepLinkActivity(final Context context, final Uri data, Bundle params) {
        // If resolving throws, the uri is re-sent as an ACTION_VIEW intent in a new task. Uris
        // containing "tellalio:trackEvent" are not re-sent. This path returns true even when the
        // fallback start also fails.
        boolean resolved = false;
        try {
            // Resolution runs directly in the caller's context through the handler list, without
            // starting this activity, so the motion-service busy check from onCreate does not
            // apply here. Null data makes resolveReceivedUrl return false without trying any
            // handler.
            resolved = resolveReceivedUrl(context, data, params);
        } catch (Throwable e) {
            Log.w(LOG_TAG,
                    "Could not launch deep link activity as new task using provided context... "
                            + "App will retry using the work-around callbacks method...",
                    e);

            try {
                if(!data.toString().contains("tellalio:trackEvent")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, data);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Throwable e1) {
                Log.e(LOG_TAG, "Could not launch deep link activity as new task!", e1);
            }
            resolved = true;
        }

        return resolved;
    }

    /**
     * Resolves received deep link url to related activities
     */
    private static boolean resolveReceivedUrl(final Context context, final Uri deepLinkData,
                                              final Bundle params) {
        boolean resolved = false;
        if (deepLinkData != null) {
            // Handlers receive the URI after DeepLinkUtils.applySchemeIfRelative rather than the
            // raw deepLinkData, and the unmatched-URI log prints this converted form too.
            Uri data = DeepLinkUtils.applySchemeIfRelative(deepLinkData);
            for (UriHandler uriHandler : URI_HANDLERS) {
                // First match wins. For example, if WorkoutsUriHandler and a later handler would
                // both accept a URI, only WorkoutsUriHandler runs, because it sits at index 0.
                if (uriHandler.handleUri(context, data, params)) {
                    resolved = true;
                    break;
                }
            }

            // An unmatched URI is only logged and the method returns false. The ACTION_VIEW
            // fallback in launchDeepLinkActivity runs only when resolving throws, not on a plain
            // false.
            if (!resolved) {
                Log.e(LOG_TAG, "Could not handle uri \"" + data
                        + "\"! Make sure specific uri handler is registered in ParseDeepLinkActivity!");
            }
        }

        return resolved;
    }


    /**
     * Starts the activity by the Activity Type name
     *
     * @param activityType activity type name
     * @param context      context which starts the activity
     */
    public static void startDefinedActivity(String activityType, Context context) {
        startDefinedActivity(activityType, null, context);
    }

    /**
     * Starts the activity by the Activity Type and Activity Subtype name
     *
     * @param activityType    activity type name
     * @param activitySubType activity sub type name
     * @param context         context which starts the activity
     */
    public static void startDefinedActivity(String activityType,
                                            String activitySubType,
                                            Context context) {

        // Whatever definition the provider returns is handed on as is. openParseDeepLinkActivity
        // launches nothing when newCheckInAddUri returns null for it.
        final ActivityDefinition definedActivity = ActivityDefinitionsProvider
                .getInstance()
                .getActivityForType(activityType, activitySubType);

        openParseDeepLinkActivity(definedActivity, context);
    }

    /**
     * Builds the check-in-add URI for the definition and resolves it with no extra params. A null
     * URI means nothing is launched and no result is reported.
     */
    public static void openParseDeepLinkActivity(ActivityDefinition activity, Context context){
        Uri uri = DeepLinkUtils.newCheckInAddUri(activity);
        if (uri != null) {
            launchDeepLinkActivity(context, uri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent != null ? intent.getData() : null;
        // With no URI there is nothing to route, so the activity finishes at once without binding
        // any service.
        if (data == null) {
            Log.e(LOG_TAG, "ParseDeepLinkActivity: null data received!");
            finish();
        } else if ("token".equalsIgnoreCase(data.getHost())) {
            resolveReceivedUrl(this, data, null);
            finish();
        } else {
            // Other URIs wait for MotionMonitorService. BIND_AUTO_CREATE creates the service if it
            // is not running. Resolution and the decision whether to finish both happen in
            // mMotionMonitorServiceConnection.onServiceConnected.
            bindService(new Intent(ParseDeepLinkActivity.this,
                            MotionMonitorService.class), mMotionMonitorServiceConnection,
                    Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE
                            | Context.BIND_IMPORTANT);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Only calls super and does not call setIntent, so getIntent in the service callbacks
        // still returns the intent this activity was created with.
        super.onNewIntent(intent);
    }
}
