/*
 * Onboarding step that hosts the heart-rate measurement fragment and lets the user either measure
 * now or skip with the later button. Skipping moves to the next onboarding screen from the passed
 * list, or to HRFutureMeasurementActivity when no list was given, then logs events and finishes. A
 * completed measurement is stored through HeartRate2020MeasurementController with details off, and
 * its callback opens the check-in detail screen in onboarding mode.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

public class MeasurementActivity extends OnBoardingBaseActivity implements OnHeartMeasurementCompleteListener {
    @BindView(R.id.later)
    protected TextView laterBtn;
    private InstantHeartRateFragment heartRateFragment;
    private static String LOG_TAG = MeasurementActivity.class.getSimpleName();
    private ArrayList<String> onBoardingViews;
    boolean isCompletionCalled = false;
    public static String MEASUREMENT_SETUP = "measurementSetup";

    /**
     * Each flag given is added to the intent; with no flags the activity starts with a plain
     * intent.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);

        Intent intent = new Intent(context, MeasurementActivity.class);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The onboarding list is absent when the activity is started through start, which
            // selects the fallback branch of the later button.
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);

        }
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment in the container, for example after recreation, is reused rather
        // than replaced.
        heartRateFragment = (InstantHeartRateFragment) fm.findFragmentById(R.id.activity_with_fragment_container);
        if (heartRateFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            heartRateFragment = InstantHeartRateFragment.newInstance(true);
            transaction.replace(R.id.activity_with_fragment_container, heartRateFragment);
            // Allows the commit even after state has been saved.
            transaction.commitAllowingStateLoss();
        }
        // onNavigatedTo is called only once the fragment's lifecycle has reached at least CREATED.
        if (heartRateFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            heartRateFragment.onNavigatedTo();
        }
        laterBtn.setOnClickListener(v -> {
            if (onBoardingViews != null) {
                moveToNextIntent(LOG_TAG, onBoardingViews);
            } else {
                startActivity(new Intent(this, HRFutureMeasurementActivity.class));
            }
            CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
            cleverTapEventsLogger.logOnBoardingEvents("Onboarding - Measure Later Screen");
            logFBEvents("AA_MeasureLater");
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onMeasurementComplete(InstantHeartRateFragment f, HeartRateScanningMetadata heartRateScanningMetadata) {
        // Set before storing the measurement; nothing in this class reads it.
        isCompletionCalled = true;
        // Built on the application context with no listener; the result is handled by the callback
        // passed below.
        HeartRate2020MeasurementController measurementController = new HeartRate2020MeasurementController(getApplication(), null);
        measurementController.setShowDetails(false);
        // The callback opens the detail screen with a bundle marking the measurement setup as
        // "true".
        measurementController.handleHeartRateMeasurement(heartRateScanningMetadata, (isEdit, checkIn) -> {
            Bundle bundle = new Bundle();
            bundle.putString( MEASUREMENT_SETUP ,"true");
            CheckinDetailActivity.startFromOnboarding(this, checkIn, "true", bundle);
        });
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logOnBoardingEvents("Onboarding - First Measurement Complete");
        logFBEvents("AA_OnboardingMeasurementDetails");

    }
    /**
     * A new app-events logger is created for each event.
     */
    private void logFBEvents(String eventName){
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(eventName);
    }



}
