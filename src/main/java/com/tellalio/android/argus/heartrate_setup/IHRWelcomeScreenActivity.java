/*
 * Opens onboarding. It gets the ordered list of screens from the launch extras, or from
 * AZB.getOnBoardingFlow() when none was passed. On creation it logs the start event to
 * CleverTapEventsLogger and the Facebook welcome event, and it clears the first-launch preference.
 * The start button then moves to the next listed screen, or to DOBSetUpActivity when no list could
 * be found.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

public class IHRWelcomeScreenActivity extends OnBoardingBaseActivity {

    @BindView(R.id.start_measurement)
    protected XMLTypefaceTextView startMeasurement;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.startMeasurementView)
    protected RelativeLayout startMeasurementView;

    private static String LOG_TAG = "IHRWelcomeScreenActivity";
    private ArrayList<String> onBoardingViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihr_welcome_screen);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }
        // This fallback lets the screen start a flow without an incoming list. If it also returns
        // null, the else branch below is used.
        if (onBoardingViews == null) {
            onBoardingViews = AZB.getOnBoardingFlow();
        }
        ColorUtils.setStatusBarColor(IHRWelcomeScreenActivity.this, Color.BLACK, Color.WHITE);
        UiUtils.changeDrawableBackground(startMeasurementView, IHRWelcomeScreenActivity.this, R.color.buttonColor);
        IHRPreferences prefs = new IHRPreferencesImpl();
        CleverTapEventsLogger mCleverTapEventsLogger = new CleverTapEventsLogger();
        mCleverTapEventsLogger.logOnBoardingEvents("Onboarding - Start");
        // Writes only when the flag is still set, so after this screen has been created once,
        // isFirstLaunch reads false.
        if (prefs.isFirstLaunch()) {
            prefs.setIsFirstLaunch(false);
        }
        // In both branches the welcome event is logged when the screen is created, not when the
        // button is tapped.
        if (onBoardingViews != null) {
            startMeasurementView.setOnClickListener(view -> moveToNextIntent(LOG_TAG, onBoardingViews));
            logWelcomeEvent();
        } else {
            startMeasurementView.setOnClickListener(v -> {
                DOBSetUpActivity.start(IHRWelcomeScreenActivity.this);
            });
            logWelcomeEvent();
        }
    }

    /**
     * A new AppEventsLogger is created on each call.
     */
    private void logWelcomeEvent() {
        AppEventsLogger mEventsLogger = AppEventsLogger.newLogger(IHRWelcomeScreenActivity.this);
        //Logging to fb
        mEventsLogger.logEvent("AA_OnboardingWelcome");
    }
}
