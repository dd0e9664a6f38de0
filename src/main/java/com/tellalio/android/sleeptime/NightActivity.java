/*
 * Shows a full-screen night view while sleep tracking runs: a live countdown to the wake-up time,
 * a snooze panel once the alarm sounds, a hold-to-stop button, a soundscape player, a camera-torch
 * toggle and a prompt to plug in the charger. onCreate binds to SleepTimeService and registers a
 * binder listener whose callbacks are posted to the main thread, where they switch the timer and
 * snooze views and dim or restore the screen. The clock's per-second ticker and snooze callbacks
 * both refresh the remaining time from the service. Holding the stop button runs a short on-screen
 * countdown that ends the alarm and closes the activity. Lifecycle methods pair up the battery
 * receiver, the camera and the service binding.
 */
package com.tellalio.android.sleeptime;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.camera.FlashlightService;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.rate.RateUsController;
import com.tellalio.android.argus.utils.TellalioBatteryManager;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.Clock;
import com.tellalio.android.sleeptime.activity.SleepTimeSoundscapesActivity;
import com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener;
import com.tellalio.android.sleeptime.service.ISleepTimeService;
import com.tellalio.android.sleeptime.service.SleepTimeService;
import com.tellalio.android.sleeptime.service.SoundscapeMediaService;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;

import hell.views.Checkable;

public class NightActivity extends DisposableActivity implements UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = "NightActivity";

    /**
     * Length of the hold-to-stop countdown in steps of one second; with 2 the alarm stops after
     * about two seconds of holding.
     */
    private static int COUNTDOWN = 2;

    private static final String SHARED_PREFERENCES_NAME = LOG_TAG;
    /**
     * Preference key that, once true, keeps the first-run instructions from being shown again; the
     * checkbox in the instructions panel writes it.
     */
    private static final String SHARED_PREFERENCES_DONT_SHOW_INSTRUCTIONS_KEY = "Don'tShowInstructions";

    /**
     * Boolean intent extra; only when it is true does onRetrieved consider showing the
     * instructions panel.
     */
    public static final String INTENT_EXTRA_INTRO = "intro";

    /**
     * Child indexes of timerAndSnoozeSwitcher: 0 is the remaining-time view and 1 is the snooze
     * panel.
     */
    private static final int ALERT_VIEW_PAGE_TEXT = 0;
    private static final int ALERT_VIEW_PAGE_SNOOZE = 1;

    private TextView time;
    private TextView timeDescription;
    private Clock clock;
    private Button stop;
    private TextView musicName;
    private CenteredCustomFontView pausePlay;

    private View view;
    private UserProfile userProfile;
    private TintDrawableHelper tintDrawableHelper;

    private ISleepTimeService sleepTimeService;
    private ServiceConnection sleepTimeServiceConnection;
    /**
     * Listens for ACTION_BATTERY_CHANGED between onResume and onPause and shows the charger prompt
     * unless the status is BATTERY_STATUS_CHARGING.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, so the prompt is shown then; a full battery is also
            // treated as not charging.
            final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            setPromptSheetVisibility(!isCharging);
        }
    };
    private ViewGroup offOverlay;
    private TextView offCountdownView;
    private TextView nightSeconds;
    private ViewStub instructionsStub;
    private Checkable flashLightCheckable;

    /**
     * Source of the flashlight-availability check used to decide whether the torch toggle is shown
     * and whether the camera is opened.
     */
    FlashlightService flashlightService = new FlashlightService.Default();

    /**
     * Camera held for the torch; opened lazily by initializeFlashlight and set back to null
     * whenever it is released, so a null value means it must be reopened.
     */
    private Camera camera;
    private SurfaceView cameraSurfaceView;
    private ViewSwitcher timerAndSnoozeSwitcher;
    private View snoozeAction;
    private SoundscapesSettings soundscapesSettings;
    private String musicFileName;

    /**
     * Posts work onto the UI thread; binder callbacks arrive on other threads and must not touch
     * views directly.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Set to true once the user dismisses the instructions, so later profile retrievals do not
     * show them again in this activity instance.
     */
    private boolean showInstructions = false;

    /**
     * Binder callback object registered with the sleep-time service; each handler posts to the
     * main thread before touching the window or views.
     */
    private IOnSleepTimeServiceDataChangedListener onSleepTimeServiceDataChangedListener =
            new IOnSleepTimeServiceDataChangedListener.Stub() {
                @Override
                public void onSleepTimeServiceAudioPlayerStateChanged(int executionState) throws RemoteException {
                    mainThreadHandler.post(() -> {
                        // State 1 means the alarm audio is playing, which brings up the alarm
                        // view; any other value returns to the remaining-time view.
                        if (executionState == 1) {
                            showAlarmDialog();
                        } else {
                            hideAlarmDialog();
                        }
                    });
                }

                @Override
                public void onDeviceOrientationChanged(int orientation) throws RemoteException {
                    mainThreadHandler.post(() -> {
                        try {
                            final Window window = getWindow();
                            if (window != null) {
                                final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                                //noinspection ResourceType
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    Log.i(LOG_TAG, "Requested window brightness off");
                                    windowLayoutParams.screenBrightness = 0f;
                                } else {
                                    Log.i(LOG_TAG, "Requested restore default window brightness");
                                    windowLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                                }
                                window.setAttributes(windowLayoutParams);
                            }
                        } catch (Throwable ex) {
                            Log.w(LOG_TAG, "Could not setup screen brightness!", ex);
                        }
                    });
                }

                @Override
                public void onSleepTimeServiceStateChanged(int executionState) throws RemoteException {

                }

                @Override
                public void onSleepTimeServiceSnoozeRequested(
                        String snoozeType, int snoozeDelayMinutes) throws RemoteException {
                    // A snooze moves the effective wake-up time, so the displayed remaining time
                    // is refreshed at once instead of waiting for the next clock tick.
                    mainThreadHandler.post(NightActivity.this::updateSleepTime);
                }
            };
    /**
     * Steps left in the hold-to-stop countdown; reset to COUNTDOWN on each press and set to -1
     * after the alarm has been stopped.
     */
    private int offCountdown = COUNTDOWN;
    private boolean countdownRunning = false;

    /**
     * One step of the hold-to-stop countdown, re-posted every second while the button stays down.
     * With COUNTDOWN 2 it shows "2", then "1", and on the third run, about two seconds after the
     * press, it hides the overlay and calls stopAlarm.
     */
    private final Runnable eventRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the countdown active so repeated ACTION_DOWN events do not start a second
            // chain of posts.
            countdownRunning = true;
            if (offCountdown == 0) {
                offOverlay.setVisibility(View.GONE);
                stopAlarm();
                countdownRunning = false;
                offCountdown = -1;
            } else {
                offCountdownView.setText(String.valueOf(offCountdown));
                --offCountdown;
                nightSeconds.setText(offCountdown == 1 ? "SECONDS" : "SECOND");
                mainThreadHandler.postDelayed(eventRunnable, 1000);
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Flags are applied once the window exists, so the screen can appear over the lock screen
        // and turn the display on.
        setWindowFlags();
    }

    @Override
    public void onDetachedFromWindow() {
        clearWindowFlags();
        super.onDetachedFromWindow();
    }

    /**
     * Returns the status bar height in pixels, falling back to 25dp when the system dimension
     * cannot be found; for example, at density 2.0 the fallback is 50px.
     */
    public int getStatusBarHeight() {
        int result = (int) (25 * getResources().getDisplayMetrics().density);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, in which case the density-based
        // estimate is kept.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fades the activity in instead of using the default transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        final Window window = getWindow();
        if (window != null) {
            // The no-title feature has to be requested before setContentView, which is why this
            // runs first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.activity_sleeptime_night);

        final Space topSpacing = findViewById(R.id.space_clock_top_spacing);
        if (topSpacing != null) {
            final ViewGroup.LayoutParams params = topSpacing.getLayoutParams();
            // The spacer is sized to the status bar so the clock is not drawn beneath it in
            // full-screen mode.
            params.height = getStatusBarHeight();
            topSpacing.setLayoutParams(params);
        }

        // The view fields must be looked up before the clock, listeners and soundscape setup below
        // use them.
        initializeViews();

        clock.restoreState();
        clock.setSetButtonEnabled(false);

        // The boolean result of snooze is ignored here; a tap that does not meet snooze's
        // conditions simply does nothing.
        snoozeAction.setOnClickListener(view ->
                snooze());

        ViewUtils.setMarginToView(findViewById(R.id.attach_charger_prompt), 0, getStatusBarHeight(), 0, 0);

        // Stop uses a touch listener instead of a click so it can react to press and release
        // separately for the hold-to-stop countdown.
        stop.setOnTouchListener(stopTouchListener);

        clock.setTicker(new Clock.Ticker() {
            @Override
            public void secondTicker(int seconds) {
                // Refreshes the remaining-time text once per second while the clock runs between
                // onResume and onPause.
                updateSleepTime();
            }

            @Override
            public void hourTicker(int hours) {
                // NOOP
            }

            @Override
            public void minuteTicker(int minutes) {
                // NOOP
            }
        });

        // Keeps the camera preview attached to the hidden surface, which the torch needs. When the
        // surface goes away the camera is released and the toggle unchecked so the UI matches the
        // torch state.
        cameraSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                try {
                    if (camera != null) {
                        camera.setPreviewDisplay(holder);
                    }
                } catch (final Throwable ex) {
                    Log.e(LOG_TAG, "Could not setup preview display!", ex);
                }
            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                if (flashLightCheckable != null) {
                    flashLightCheckable.setChecked(false);
                }
            }
        });

        // Does nothing yet if the service has not connected; the clock ticker refreshes the text
        // once it has.
        updateSleepTime();

        new TellalioBatteryManager();

        final Intent sleepTimeServiceIntent = new Intent(this, SleepTimeService.class);
        // Binding with BIND_AUTO_CREATE creates the service if it is not running; the connection
        // object is kept so onDestroy can unbind it and the disconnect handler can re-bind with
        // it.
        bindService(
                sleepTimeServiceIntent,
                sleepTimeServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(final ComponentName componentName, final IBinder service) {
                        // Wraps the binder in the AIDL proxy; every later call on it can throw
                        // RemoteException.
                        sleepTimeService = ISleepTimeService.Stub.asInterface(service);
                        try {
                            sleepTimeService.registerOnSleepTimeServiceDataChangedListener(
                                    onSleepTimeServiceDataChangedListener);
                            /* Update view state */
                            onSleepTimeServiceDataChangedListener
                                    .onSleepTimeServiceAudioPlayerStateChanged(
                                            sleepTimeService.getAudioPlayerState());
                        } catch (final RemoteException rex) {
                            Log.e(LOG_TAG, "Could not register service data change listener!", rex);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(final ComponentName name) {
                        // Cleared first so that no other code calls the dead binder while the
                        // re-bind is pending.
                        sleepTimeService = null;
                        try {
                            /* Re-bind */
                            if (sleepTimeServiceConnection != null) {
                                bindService(
                                        sleepTimeServiceIntent,
                                        sleepTimeServiceConnection,
                                        Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE);
                            }
                        } catch (final Throwable ex) {
                            Log.e(LOG_TAG, "Could not re-bind to sleep time service!", ex);
                        }
                    }
                },
                Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE);

        setUpFlashlight();

        // soundscapesSettings has to exist before setupSoundscapes, which reads the chosen file
        // path and the start-on-alarm option from it.
        soundscapesSettings = new SoundscapesSettings();
        musicFileName = soundscapesSettings.getSoundscapeFilePath();
        setupSoundscapes();
    }

    private void initializeViews() {
        flashLightCheckable = findViewById(R.id.checkable_flash_light);
        cameraSurfaceView = findViewById(R.id.surface_view_camera);
        clock = findViewById(R.id.a_night_clock);
        stop = findViewById(R.id.a_night_done);
        time = findViewById(R.id.a_night_time);
        timeDescription = findViewById(R.id.a_night_description);
        offOverlay = findViewById(R.id.a_night_countdown_overlay);
        offCountdownView = findViewById(R.id.a_night_countdown);
        nightSeconds = findViewById(R.id.a_night_seconds);
        instructionsStub = findViewById(R.id.a_night_instructions_stub);
        timerAndSnoozeSwitcher = findViewById(R.id.view_switcher_timer_and_snooze);
        snoozeAction = findViewById(R.id.action_snooze);
        pausePlay = findViewById(R.id.play_pause_btn);
    }

    /**
     * Limits soundscape playback to the configured duration; it is created on the first start and
     * then reused, so its length comes from the duration setting at that moment.
     */
    private CountDownTimer timer;

    public static final String PLAY = "play";
    public static final String PAUSE = "pause";

    /**
     * Starts playback of the chosen soundscape through SoundscapeMediaService and does nothing
     * when no file is chosen. The timer's onFinish stops the media service, and the play/pause
     * button is switched to the pause icon.
     */
    private void startSoundscape() {
        if (TextUtils.isEmpty(musicFileName)) {
            return;
        }
        if (timer == null) {
            //noinspection AnonymousHasLambdaAlternative
            timer = new CountDownTimer(soundscapesSettings.getSoundscapeDuration() * 60 * 1000, 60000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d(LOG_TAG, "Tick");
                }

                @Override
                public void onFinish() {
                    stopMediaService();
                }
            };
        }
        // Re-reads the path so a soundscape chosen since the last start is the one that plays.
        musicFileName = soundscapesSettings.getSoundscapeFilePath();
        timer.start();
        startService(SoundscapeMediaService.createIntent(this, musicFileName));
        String text = extractFromFileName(musicFileName);
        musicName.setText(text);
        pausePlay.setText(ArgusIconMap.getInstance().get(PAUSE).toString());
    }

    /**
     * Turns a file path into a display name by keeping the text between the last "/" and the last
     * "." and replacing underscores with spaces; for example "/sounds/ocean_waves.mp3" gives
     * "ocean waves". An empty or null path is returned as it is.
     */
    private String extractFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf(".")).replaceAll("_", " ");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Fetches the user profile on every resume; the result arrives in onRetrieved, and the
        // subscription is disposed when the activity is destroyed.
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        disposeOnDestroy(userProfileRetriever.retrieveCurrentProfile());
    }

    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right away and the prompt is set up as soon as the activity resumes.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Switches the torch by setting the camera flash mode. It returns early when there is no
     * camera, when the mode is already set, or when the camera does not list the mode as
     * supported.
     */
    private void switchFlash(final boolean on) {
        if (camera == null) {
            return;
        }

        final Camera.Parameters parameters = camera.getParameters();
        final String flashMode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;

        if (flashMode.equals(parameters.getFlashMode())) {
            return;
        }
        if (!parameters.getSupportedFlashModes().contains(flashMode)) {
            Log.w(LOG_TAG, String.format("Selected flash mode: %s is not supported by this camera!", flashMode));
            return;
        }

        parameters.setFlashMode(flashMode);

        camera.setParameters(parameters);

        // Preview is started after the mode change; failures are logged with the direction of the
        // switch.
        try {
            camera.startPreview();
        } catch (final Throwable ex) {
            Log.e(LOG_TAG, String.format("Could not %s preview!", on ? "start" : "stop"), ex);
        }
    }

    /**
     * Hides the stop button and shows the instructions panel with the wake-up description. It
     * wires the "don't show again" checkbox to the preference and wires the "got it" button to
     * hide the panel again.
     */
    private void showInstructions() {
        Log.i(LOG_TAG, "showInstructions");
        stop.setVisibility(View.INVISIBLE);

        if (instructionsStub instanceof ViewStub && instructionsStub != null) {
            // A ViewStub has a parent only until it is inflated, so the first call inflates the
            // layout and later calls just make it visible.
            if (instructionsStub.getParent() != null) {
                view = instructionsStub.inflate();
            } else {
                instructionsStub.setVisibility(View.VISIBLE);
            }
            // A tinted radio drawable replaces the checkbox's own button so that the checkbox
            // looks like a radio button in the panel's color.
            tintDrawableHelper = new TintDrawableHelper(this);

            Drawable btnDrawable = tintDrawableHelper.getControlDrawable(null, null, ContextCompat.getColor(this, R.color.radio_color), com.karumi.dexter.R.drawable.abc_btn_radio_material);

            final CheckBox checkBox = findViewById(R.id.radiobtn);
            TextView alarmDetailTextView = findViewById(R.id.a_instructions_alarmDetail);
            // Depends on userProfile, which onRetrieved sets before calling this method.
            alarmDetailTextView.setText(clock.getWakeUpDescriptionString(userProfile));

            checkBox.setButtonDrawable(null);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null, null, null);

            TextView btnGotIt = view.findViewById(R.id.got_it);
            // Each change writes the preference straight away, so the choice is kept even if the
            // panel is never dismissed.
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                final SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
                preferences.edit().putBoolean(SHARED_PREFERENCES_DONT_SHOW_INSTRUCTIONS_KEY, isChecked).apply();
            });

            final RelativeLayout dontShowRL = (RelativeLayout) findViewById(R.id.dontshow);
            // Tapping anywhere on the row flips the checkbox, which in turn writes the preference
            // through the listener above.
            dontShowRL.setOnClickListener(view -> checkBox.setChecked(!checkBox.isChecked()));

            btnGotIt.setOnClickListener(view -> {
                // Refers to the field holding the inflated panel, not to the lambda's clicked view
                // parameter.
                NightActivity.this.view.setVisibility(View.GONE);
                stop.setVisibility(View.VISIBLE);
                showInstructions = true;
            });
        }
    }

    /**
     * Asks the service to snooze, but only when snooze is enabled and the current time is inside
     * the wake-up phase, which starts getWakeUpPhase() minutes before getWakeUpTime(). For
     * example, with a 07:00 wake-up and a 30-minute phase, taps after 06:30 send the snooze
     * action. Returns true only when the request was sent.
     */
    private boolean snooze() {
        boolean result = false;

        try {
            if (sleepTimeService != null && sleepTimeService.isSnoozeEnabled()) {
                final long snoozeStartTime = sleepTimeService.getWakeUpTime() -
                        ((long) sleepTimeService.getWakeUpPhase()) * 60000L;
                final long currentTime = System.currentTimeMillis();
                if (currentTime > snoozeStartTime) {
                    final Intent intent = new Intent(this, SleepTimeService.class);
                    intent.putExtra("ActionType", "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_SNOOZE");
                    // The request goes to the service as a start command carrying the snooze
                    // action string; the service then reports the snooze back through
                    // onSleepTimeServiceSnoozeRequested.
                    getApplicationContext().startService(intent);
                    result = true;
                }
            }
        } catch (final RemoteException rex) {
            Log.w(LOG_TAG, "Could not request snooze!", rex);
        }

        return result;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Replaces the stored intent so a later onRetrieved reads the intro extra from the newest
        // launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clock.startClock();
        // Paired with the unregister in onPause; the clock and the battery prompt update only
        // while the activity is in the foreground.
        registerBatteryReceiver();
    }

    /**
     * Shows the chosen soundscape's name and wires the play/pause and name views. With no
     * soundscape chosen it cancels the timer and stops any playback; otherwise it autostarts
     * playback when the start-on-alarm option is on.
     */
    private void setupSoundscapes() {
        musicName = findViewById(R.id.musicName);
        musicFileName = soundscapesSettings.getSoundscapeFilePath();
        if (!TextUtils.isEmpty(musicFileName)) {
            String text = extractFromFileName(musicFileName);
            musicName.setText(text);
            pausePlay.setText(ArgusIconMap.getInstance().get(PLAY).toString());
            if (soundscapesSettings.getStartWhenAlarmSet()) {
                startSoundscape();
            }
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            stopMediaService();
        }
        pausePlay.setTextColor(ContextCompat.getColor(this, R.color.white));
        // Whether playback is on is taken from the running-services list, not from a local flag,
        // so playback started elsewhere is also treated as playing.
        pausePlay.setOnClickListener(view -> {
            if (isMyServiceRunning(SoundscapeMediaService.class)) {
                stopMediaService();
                timer.cancel();
                pausePlay.setText(ArgusIconMap.getInstance().get(PLAY).toString());
            } else {
                startSoundscape();
            }
        });
        musicName.setOnClickListener(view -> {
            stopMediaService();
            // Playback is stopped before the chooser opens; the result comes back in
            // onActivityResult under INTENT_CHOOSE_SOUNDSCAPE.
            startActivityForResult(new Intent(this, SleepTimeSoundscapesActivity.class), INTENT_CHOOSE_SOUNDSCAPE);
        });
    }

    private static final int INTENT_CHOOSE_SOUNDSCAPE = 1010;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser stores its selection in the soundscape settings, so the new path is read
        // from there rather than from the result intent.
        if (requestCode == INTENT_CHOOSE_SOUNDSCAPE && resultCode == RESULT_OK) {
            String filepath = soundscapesSettings.getSoundscapeFilePath();
            // Only a non-empty path that differs from the current one changes the label or
            // restarts playback.
            if (!TextUtils.isEmpty(filepath) && !filepath.equals(musicFileName)) {
                musicFileName = filepath;
                musicName.setText(extractFromFileName(filepath));
                if (isMyServiceRunning(SoundscapeMediaService.class)) {
                    /* Stop the sound scape if was playing and play the new selected */
                    stopMediaService();
                    startSoundscape();
                }
            }
        }
    }

    /**
     * Checks if the a service is running.
     *
     * @param serviceClass Class Object of the service to check
     * @return true if the service is running otherwise false
     */
    private boolean isMyServiceRunning(final Class<?> serviceClass) {
        // Scans the services reported by ActivityManager and matches by fully qualified class
        // name.
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause to pair with the register call in onResume.
        unregisterReceiver(batteryReceiver);
        super.onPause();
        clock.stopClock();
    }

    /**
     * Opens the default camera once and attaches the preview surface, which the torch uses. Does
     * nothing if a camera is already held or the flashlight is not available, and only logs when
     * opening fails.
     */
    private void initializeFlashlight() {
        if (camera != null) {
            return;
        }
        try {
            if (isFlashlightSupported()) {
                //noinspection deprecation
                camera = Camera.open();
                camera.setPreviewDisplay(cameraSurfaceView.getHolder());
            }
        } catch (final Throwable ex) {
            Log.e(LOG_TAG, "Failed to open camera!", ex);
        }
    }

    private boolean isFlashlightSupported() {
        return flashlightService.getFlashlightAvailable();
    }

    /**
     * Shows the torch toggle only when the flashlight is available and sets its checked state from
     * the camera's current flash mode.
     */
    private void setUpFlashlight() {
        if (flashLightCheckable == null) {
            return;
        }
        View asView = (View) flashLightCheckable;
        if (!isFlashlightSupported()) {
            asView.setVisibility(View.GONE);
            return;
        }

        asView.setVisibility(View.VISIBLE);
        // The listener is removed while setting the initial state so that restoring the check does
        // not trigger a permission request or a flash switch.
        flashLightCheckable.setOnCheckedChangeListener(null);

        if (camera != null) {
            final String flashMode = camera.getParameters().getFlashMode();
            flashLightCheckable.setChecked(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode));
        } else {
            flashLightCheckable.setChecked(false);
        }

        // Each toggle asks for the CAMERA permission, showing a rationale if needed, and only
        // after it is granted opens the camera and switches the torch; a refusal leaves the torch
        // unchanged.
        flashLightCheckable.setOnCheckedChangeListener((checkable, on) -> PermissionsHandler.withContextOf(this).tryToObtain(
                Permission.CAMERA,
                Permission.CAMERA.behavingAsUsual().withRationale(R.string.permission_rationale_message_flashlight, R.string.permission_rationale_title_flashlight),
                () -> {
                    initializeFlashlight();
                    if (camera != null) {
                        switchFlash(on);
                    } else {
                        return;
                    }
                },
                IfNotGrantedThen.DO_NOTHING));
    }

    @Override
    protected void onStop() {
        // The torch is turned off before the camera is released, and the camera is freed on stop
        // so other apps can use it.
        switchFlash(false);

        super.onStop();

        try {
            if (camera != null) {
                camera.release();
                // Set to null so the next toggle opens the camera again through
                // initializeFlashlight.
                camera = null;
            }
        } catch (final Throwable ex) {
            Log.e(LOG_TAG, "Could not release camera!", ex);
        }
    }

    /**
     * Press-and-hold handler for the stop button: a press starts the countdown and shows the
     * overlay, and a release or cancel stops it and hides the overlay. Returning true consumes
     * every event so no click is also triggered.
     */
    private View.OnTouchListener stopTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(LOG_TAG, "stopTouchListener - ACTION_DOWN");
                    if (!countdownRunning) {
                        // The runnable runs only after this handler returns, so it already sees
                        // offCountdown reset on the next line.
                        mainThreadHandler.postDelayed(eventRunnable, 0);
                        offCountdown = COUNTDOWN;
                        offOverlay.setVisibility(View.VISIBLE);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Log.d(LOG_TAG, "stopTouchListener - ACTION_UP");
                    // Clearing the flag and removing the pending post lets the next press start a
                    // fresh countdown from COUNTDOWN.
                    countdownRunning = false;
                    mainThreadHandler.removeCallbacks(eventRunnable);
                    offOverlay.setVisibility(View.GONE);
                    break;
            }

            return true;
        }
    };

    /**
     * Stops soundscape playback and resets the button to the play icon; pausePlay may still be
     * null if this runs before the views are looked up.
     */
    private void stopMediaService() {
        stopService(new Intent(this, SoundscapeMediaService.class));
        if (pausePlay != null) {
            pausePlay.setText(ArgusIconMap.getInstance().get(PLAY).toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown steps and posted service callbacks so none of them run
        // against a destroyed activity.
        mainThreadHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }

        if (sleepTimeService != null) {
            try {
                // Asks the service to drop its registered listeners before the binding is
                // released.
                sleepTimeService.clearOnMotionMonitorServiceDataChangedListeners();
                onSleepTimeServiceDataChangedListener = null;
            } catch (final RemoteException rex) {
                Log.w(LOG_TAG, "Could not unregister the listener!", rex);
            }
        }

        // The connection field is set to null right after unbinding, so onServiceDisconnected can
        // no longer re-bind.
        unbindService(sleepTimeServiceConnection);
        sleepTimeServiceConnection = null;

        // Leaving this screen also stops the sleep-time service and any soundscape playback.
        stopService(new Intent(this, SleepTimeService.class));
        stopMediaService();

        sleepTimeService = null;
    }

    /**
     * Lets the window appear over the lock screen, dismiss the keyguard, turn the display on and
     * hide the status bar; clearWindowFlags removes the same set when the window detaches.
     */
    private void setWindowFlags() {
        final Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void clearWindowFlags() {
        final Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Formats a duration as "HH:MM H" when at least one minute remains and as "SS S" otherwise,
     * with the two-character suffix shrunk to 65% size. For example, 3,725,000 ms gives 1 hour, 2
     * minutes and 5 seconds, shown as "01:02 H", while 45,000 ms gives "45 S". Returns "" for zero
     * or negative input.
     */
    public CharSequence getFormattedTime(final long timeMillis) {
        if (timeMillis <= 0) {
            return "";
        }
        final int hours = (int) (timeMillis / (1000 * 60 * 60));
        // The hour part is subtracted as a long so the product cannot overflow int for large
        // durations.
        long temp = timeMillis - (hours * (1000L * 60 * 60));
        final int minutes = (int) (temp / (1000 * 60));
        temp -= minutes * (1000 * 60);
        final int seconds = (int) (temp / 1000);

        String dayAbb = " H";
        final String formattedTime;
        if (hours != 0 || minutes != 0) {
            formattedTime = String.format("%02d:%02d" + dayAbb, hours, minutes);
        } else {
            dayAbb = " S";
            formattedTime = String.format("%02d" + dayAbb, seconds);
        }
        Spannable span = new SpannableString(formattedTime);
        // The span covers the last two characters, a space and the unit letter, so only the unit
        // is drawn smaller.
        span.setSpan(new RelativeSizeSpan(0.65f), formattedTime.length() - 2, formattedTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * Shows the time left until the service's effective wake-up time, which includes any snooze,
     * and clears the text once that time has passed. Does nothing while the service is unbound.
     */
    private void updateSleepTime() {
        if (sleepTimeService != null) {
            try {
                final long timeMillis = sleepTimeService.getEffectiveWakeUpTime() - System.currentTimeMillis();
                if (timeMillis > 0) {
                    final CharSequence formattedTime = getFormattedTime(timeMillis);
                    time.setText(formattedTime);
                } else {
                    time.setText("");
                }
            } catch (final RemoteException rex) {
                Log.w(LOG_TAG, "Could not update sleep time!", rex);
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed so the screen can only be left through the hold-to-stop button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns to the remaining-time view, using the snooze caption when the service reports a
     * snooze in progress and the wake-up caption otherwise; if the service cannot be asked, it is
     * treated as not snoozing.
     */
    private void hideAlarmDialog() {
        Log.i(LOG_TAG, "hideAlarmDialog");

        time.setVisibility(View.VISIBLE);

        boolean isSnoozing = false;
        if (sleepTimeService != null) {
            try {
                isSnoozing = sleepTimeService.isSnoozing();
            } catch (RemoteException ignored) {
                Log.w(LOG_TAG, "Could not get snoozing state - assuming no snooze!", ignored);
            }
        }

        timeDescription.setText(
                isSnoozing ?
                        R.string.activity_sleep_time_snooze : R.string.activity_sleep_time_wakeup);

        if (timerAndSnoozeSwitcher.getDisplayedChild() != 0) {
            timerAndSnoozeSwitcher.setDisplayedChild(0);
        }
    }

    /**
     * Hides the remaining time and shows the rise caption while the alarm sounds. It switches to
     * the snooze panel only when the service reports snooze enabled; otherwise the switcher keeps
     * its current child.
     */
    private void showAlarmDialog() {
        Log.i(LOG_TAG, "showAlarmDialog");

        time.setVisibility(View.INVISIBLE);

        timeDescription.setText(R.string.activity_sleep_time_night_rise);

        boolean isSnoozeEnabled = false;
        try {
            if (sleepTimeService != null) {
                isSnoozeEnabled = sleepTimeService.isSnoozeEnabled();
            }
        } catch (final Throwable ex) {
            Log.w(LOG_TAG, "Could not get snooze type!", ex);
        }

        if (isSnoozeEnabled) {
            if (timerAndSnoozeSwitcher.getDisplayedChild() != 1) {
                timerAndSnoozeSwitcher.setDisplayedChild(1);
            }
        }
    }

    /**
     * Sets the prompt sheet visibility based on its visibility (if it should be presented or not)
     */
    private void setPromptSheetVisibility(final boolean visibility) {
        // All four views must be present in the layout; if any is missing the method only logs and
        // changes nothing.
        final View topBorder = findViewById(R.id.border_top);
        final View bottomBorder = findViewById(R.id.border_bottom);
        final View sheet = findViewById(R.id.sheet_container);
        final View prompt = findViewById(R.id.charger_prompt);

        if (sheet == null || topBorder == null || bottomBorder == null || prompt == null) {
            Log.e("The prompt sheet banner (recommending plugging the charger in) wasn't present in the layout");

            return;
        }

        final int sheetColor = visibility ?
                ContextCompat.getColor(this, R.color.prompt_sheet_background) : Color.TRANSPARENT;

        final int carouselColor = visibility ?
                ContextCompat.getColor(this, R.color.prompt_sheet_border_background) :
                Color.TRANSPARENT;

        sheet.setBackgroundColor(sheetColor);
        topBorder.setBackgroundColor(carouselColor);
        bottomBorder.setBackgroundColor(carouselColor);
        // INVISIBLE rather than GONE keeps the prompt's space in the layout, so nothing shifts
        // when charging starts or stops.
        prompt.setVisibility((visibility ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * Ends the night session. It reports a significant event to the rate-us controller when the
     * check-in lasted over five minutes, then sends the stop action to the service and closes the
     * activity with a fade.
     */
    private void stopAlarm() {
        Log.d(LOG_TAG, "stopAlarm");
        if (sleepTimeService != null) {
            try {
                final ICheckIn checkIn = sleepTimeService.getCheckInWithoutFragments();
                // Duration is end minus start in milliseconds; for example, a 4-minute session
                // (240,000 ms) is below the 300,000 ms threshold and is not reported.
                if (checkIn.getEnd() - checkIn.getStart() > 5 * 60 * 1000) { // SLEEP duration greater than 5 minutes
                    RateUsController rateUsController = new RateUsController(NightActivity.this);
                    rateUsController.reportSignificantEvent(checkIn.getRemoteId());
                }
            } catch (Throwable ex) {
                Log.w(LOG_TAG, "Could not get check-in from sleep time service!", ex);
            }
        }

        final Intent intent = new Intent(this, SleepTimeService.class);
        intent.putExtra("ActionType", "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_STOP");
        // The stop request is sent through the application context, so it does not depend on this
        // activity, which finishes right after.
        getApplicationContext().startService(intent);
        finish();

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    @Override
    public void onRetrieved(UserProfile userProfile) {
        Intent intent = getIntent();
        this.userProfile = userProfile;

        if (intent != null && intent.hasExtra(INTENT_EXTRA_INTRO)
                && intent.getBooleanExtra(INTENT_EXTRA_INTRO, false)) {

            final SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
            if (!preferences.getBoolean(SHARED_PREFERENCES_DONT_SHOW_INSTRUCTIONS_KEY, false)) {
                Log.d(LOG_TAG, "Showing the InstructionsActivity");
                if (!showInstructions) {
                    showInstructions();
                }
            } else {
                Log.d(LOG_TAG, "Not showing the InstructionsActivity");
            }
        }
    }
}
