/*
 * Clock screen fragment where the user picks a wake-up time and starts a sleep session. initViews
 * wires the Clock widget to the alarm time labels, which its OnTimeChanged callback keeps current.
 * The profile's wake-up phase is applied to the clock when the profile arrives. A start click may
 * first show an interstitial ad, then computes the next matching alarm instant and passes it to
 * the listener, set in onAttach when the host implements it. Lifecycle callbacks start and stop
 * the clock, save its state and refresh the soundscape icon and labels.
 */
package com.tellalio.android.sleeptime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.GoPremiumPresenter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.ads.InterstitatialAdFactory;
import com.tellalio.android.argus.main_menu.ads.InterstitialAdController;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.Clock;
import com.tellalio.android.sleeptime.activity.SleepTimeSoundscapesActivity;
import com.tellalio.android.sleeptime.info.SleepTimeInfoActivity;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;
import com.facebook.share.widget.LikeView;

import java.util.Calendar;

public class FragmentClock extends OptionsFragment implements UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "FragmentClock";

    private Clock clock;
    private TextView clockwakeTime;
    private Button start;
    private View root;
    /**
     * Context from the inflater, stored by initViews and used in onResume for preferences and
     * colours.
     */
    private Context context;

    private CenteredCustomFontView soundscapeIcon;
    /**
     * Name of the preferences file whose Start_When_Alarm_Set flag decides the soundscape icon
     * colour.
     */
    private static final String SOUNDSCAPE_SHARED_PREFERENCES = "SOUNDSCAPE_SHARED_PREFERENCES";

    private TextView alarmTime;
    private TextView alarmTimePm;

    /**
     * Decides whether an interstitial is shown before a start click runs; created in onCreate.
     */
    private InterstitialAdController mInterstitialAdController;
    private GoPremiumPresenter goPremiumPresenter;

    /**
     * Receives the computed alarm time; without one, a start click only logs.
     */
    private OnFragmentClockStartClickListener mOnFragmentClockStartClickListener;

    /**
     * Called with this fragment and the alarm instant in epoch milliseconds.
     */
    public interface OnFragmentClockStartClickListener {
        void onFragmentClockStartClick(FragmentClock fragmentClock, long startTime);
    }

    public FragmentClock() {
    }

    @NonNull
    public static FragmentClock newInstance() {
        return new FragmentClock();
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // 30 is used when the profile or its wake-up phase is missing; the phase is then read with
        // that same default.
        int wakeUpDiff = 30;
        if (userProfile != null && userProfile.getWakeUpPhase() != null) {
            wakeUpDiff = userProfile.getWakeUpPhase(30);
        }
        clock.setWakeDiff(wakeUpDiff);
    }

    /**
     * Wraps the start action so it can run either at once or after the interstitial.
     */
    private class StartSleepSessionRunnable implements Runnable {

        @Override
        public void run() {
            executeOnStartClick();
        }
    }

    private void executeOnStartClick() {
        Log.i(LOG_TAG, "onStartClick");
        // Element 0 is taken as the hour and element 1 as the minute below.
        final int[] wakeUpTime = clock.getWakeUpTime();

        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        final Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());
        // Calendar.HOUR is the 12-hour field, so the alarm is first placed in the current
        // half-day, AM or PM.
        alarmTime.set(Calendar.AM_PM, now.get(Calendar.AM_PM));
        alarmTime.set(Calendar.HOUR, wakeUpTime[0]);
        alarmTime.set(Calendar.MINUTE, wakeUpTime[1]);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 1);
        // If that instant has passed, one AM_PM step moves it 12 hours on. At 10:00 PM with wake
        // time 7:00, the candidate 7:00 PM today becomes 7:00 AM tomorrow, while 11:30 stays 11:30
        // PM today.
        if (alarmTime.getTimeInMillis() < now.getTimeInMillis()) {
            alarmTime.add(Calendar.AM_PM, 1);
            Log.i(LOG_TAG, " am/pm roll");
        }
        if (mOnFragmentClockStartClickListener != null) {
            mOnFragmentClockStartClickListener.onFragmentClockStartClick(this, alarmTime.getTimeInMillis());
        } else {
            Log.d(LOG_TAG, "listener is null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // goPremiumPresenter is created in initViews, so this relies on onCreateView having run.
        goPremiumPresenter.onResume();
        Log.i(LOG_TAG, "onResume");
        // The clock runs only while the fragment is resumed; onPause saves its state and stops it.
        clock.startClock();

        SharedPreferences preferences = context.getSharedPreferences(SOUNDSCAPE_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        soundscapeIcon.setText(ArgusIconMap.getInstance().get("soundscape"));
        soundscapeIcon.setTextSize(getResources().getDimensionPixelOffset(R.dimen.icon_textsize));
        // White marks the soundscape start flag as set; grey marks it as not set or never stored.
        if (preferences.getBoolean("Start_When_Alarm_Set", false)) {
            soundscapeIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else
            soundscapeIcon.setTextColor(ContextCompat.getColor(context, R.color.grey_colortxt));
    }

    @Override
    public void onPause() {
        goPremiumPresenter.onPause();
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        clock.saveState();
        clock.stopClock();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rereads the wake time and the device's 12/24-hour setting each time the fragment starts,
        // not only when the views are built.
        initialRefreshOfAlarmTime();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements the listener is set automatically; any other caller must use
        // setOnFragmentClockStartClickListener.
        if (context instanceof OnFragmentClockStartClickListener) {
            setOnFragmentClockStartClickListener((OnFragmentClockStartClickListener) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Delay in minutes from resources, passed to the ad factory together with the ad unit
        // string and a preference name.
        int minutesDelay = getResources().getInteger(R.integer.interstitial_show_delay_in_minutes);

        mInterstitialAdController =
                InterstitatialAdFactory.newInstance(getActivity(), R.string.ad_interstitial_id_st,
                        "SLEEP_TIME_INTERSTITIAL_PREFERENCE", minutesDelay);
    }

    public void setOnFragmentClockStartClickListener(OnFragmentClockStartClickListener onFragmentClockStartClickListener) {
        this.mOnFragmentClockStartClickListener = onFragmentClockStartClickListener;
    }

    /**
     * Keeps the labels in step with the clock: pm 0 shows the AM string and any other value shows
     * PM. The sleep time label is recomputed on each change.
     */
    private Clock.OnTimeChanged onTimeChanged = (hours, minutes, pm, text) -> {
        alarmTime.setText(text);
        clockwakeTime.setText(clock.getSleepTimeString(false));

        if (pm == 0) {
            alarmTimePm.setTextColor(Color.WHITE);
            alarmTimePm.setText(getString(R.string.sleep_time_text_AM));
        } else {
            alarmTimePm.setTextColor(Color.WHITE);
            alarmTimePm.setText(getString(R.string.sleep_time_text_PM));
        }
    };

    private View.OnClickListener onStartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Runnable runnableOfActionAfterShowingInterest = new StartSleepSessionRunnable();
            // With an ad due, the session starts through the runnable handed to the controller;
            // otherwise it starts at once.
            if (mInterstitialAdController.shouldShowInterstitial()) {
                mInterstitialAdController.showInterstitialAnd(runnableOfActionAfterShowingInterest);
            } else {
                runnableOfActionAfterShowingInterest.run();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_clock, container, false);
        // Inflate the layout for this fragment
        Log.i(LOG_TAG, "onCreateView");
        // initViews looks views up in root, so it must run after inflation.
        initViews(inflater.getContext());
        // The profile can arrive at once, so it is asked for once the clock exists.
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
        return root;
    }

    private void initViews(Context context) {
        // Stored for onResume, which reads preferences and colours through it.
        FragmentClock.this.context = context;
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(context);

        soundscapeIcon = (CenteredCustomFontView) root.findViewById(R.id.soundscapeIcon);
        soundscapeIcon.setOnClickListener((view) -> {
            startActivity(new Intent(context, SleepTimeSoundscapesActivity.class));
        });
        clock = (Clock) root.findViewById(R.id.f_clock_clock);
        start = (Button) root.findViewById(R.id.action_alarmclock_start);
        alarmTime = (TextView) root.findViewById(R.id.text_view_clock_alarmTime);
        alarmTimePm = (TextView) root.findViewById(R.id.text_view_clock_pm);
        clockwakeTime = (TextView) root.findViewById(R.id.text_view_clock_wakeTime);
        // Filled once here so the label shows a value before any time change fires the listener.
        clockwakeTime.setText(clock.getSleepTimeString(false));
        clock.setOnTimeChangedListener(onTimeChanged);
        start.setOnClickListener(onStartClick);

        ImageButton infoButton = root.findViewById(R.id.image_button_info);
        // The info and settings buttons may be absent from the layout, so each is wired only if
        // found.
        if (infoButton != null) {
            Drawable drawable = tintDrawableHelper.getControlDrawable(Color.WHITE, Color.WHITE, null, R.drawable.icon_info_small);
            infoButton.setImageDrawable(drawable);
            infoButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), SleepTimeInfoActivity.class)));
        }

        ImageButton settingsButton = root.findViewById(R.id.image_button_settings);
        if (settingsButton != null) {
            Drawable drawable = tintDrawableHelper.getControlDrawable(Color.WHITE, Color.WHITE, null, R.drawable.icon_settings_small);
            settingsButton.setImageDrawable(drawable);
            settingsButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), SleepTimeSettingsActivity.class)));
        }

        View imageGoPremium = root.findViewById(com.cyvoria.glucosebuddyfree.R.id.image_go_premium);
        goPremiumPresenter = new GoPremiumPresenter(getActivity(), imageGoPremium, false, "ST");

        // Fills the labels now; onStart repeats this later.
        initialRefreshOfAlarmTime();

        // Pressing the alarm time shows the clock's start indicator, and releasing or cancelling
        // hides it. Returning true consumes every touch event on the label.
        alarmTime.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clock.toggleStartIndicator(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                clock.toggleStartIndicator(false);
            }
            return true;
        });

        LikeView likeView = (LikeView) root.findViewById(R.id.facebook_like_view);
        // The like view is optional in the layout, so it is set up only when present.
        if (likeView != null) {
            likeView.setObjectIdAndType("https://www.facebook.com/SleepTimeSmartAlarm", null);
        }
    }

    private void initialRefreshOfAlarmTime() {
        // Skips the refresh until all three views exist, for instance if called before initViews
        // has run.
        if (clock != null && alarmTime != null && alarmTimePm != null) {
            alarmTime.setText(clock.getWakeUpTimeString());
            boolean is24HourFormatUsedByDevice = DateFormat.is24HourFormat(getActivity());
            // In 12-hour mode the AM/PM label shows. Element 2 of getWakeUpTimeAMPM is 0 for AM;
            // any other value gives PM.
            if (!is24HourFormatUsedByDevice) {
                int[] clockValueAMPM = clock.getWakeUpTimeAMPM();
                alarmTimePm.setVisibility(View.VISIBLE);
                if (clockValueAMPM[2] == 0) {
                    alarmTimePm.setText("AM");
                    alarmTimePm.setTextColor(Color.WHITE);
                } else {
                    alarmTimePm.setText("PM");
                    alarmTimePm.setTextColor(Color.WHITE);
                }
            } else {
                // INVISIBLE rather than GONE, so the label keeps its space in the layout.
                alarmTimePm.setVisibility(View.INVISIBLE);
            }
        }
    }

}
