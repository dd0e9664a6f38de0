/*
 * Shows the last heart-rate onboarding screen. Its Next area either continues through the passed
 * onboarding list or, when there is no list, opens MainActivity in a fresh task. In the fresh-task
 * case it also marks onboarding as done in IHRPreferences. Either way it logs "Onboarding - End"
 * and finishes this screen.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.cyvoria.glucosebuddyfree.R;

import java.util.ArrayList;

public class HRFutureMeasurementActivity extends OnBoardingBaseActivity {

    public static final String TAG = "HRFutureMeasurementActivity";
    @BindView(R.id.nextbtn)
    protected XMLTypefaceTextView nextBtn;
    @BindView(R.id.nextBtnView)
    protected RelativeLayout nextBtnView;

    private ArrayList<String> onBoardingViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tellalio.android.argus.R.layout.activity_hr_setup_future_measurement);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Unchecked cast of the list that moveToNextIntent attaches. It stays null when the
            // screen is opened without extras.
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }
        ColorUtils.setStatusBarColor(HRFutureMeasurementActivity.this, Color.BLACK, Color.WHITE);
        UiUtils.changeDrawableBackground(nextBtnView, HRFutureMeasurementActivity.this, com.tellalio.android.argus.R.color.buttonColor);
        // The listener is attached to the surrounding nextBtnView rather than to nextBtn itself.
        nextBtnView.setOnClickListener(view -> {
            if (onBoardingViews != null) {
                moveToNextIntent(TAG, onBoardingViews);
            } else {
                Intent mainIntent = new Intent(HRFutureMeasurementActivity.this, MainActivity.class);
                // Clearing the task means Back from MainActivity cannot return into onboarding.
                // This mirrors the MainActivity branch of moveToNextIntent.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                IHRPreferences pref = new IHRPreferencesImpl();
                pref.setOnboarding(true);
                startActivity(mainIntent);
            }
            // The end event is logged in both branches, including when more onboarding screens
            // follow.
            CleverTapEventsLogger mCleverTapEventsLogger = new CleverTapEventsLogger();
            mCleverTapEventsLogger.logOnBoardingEvents("Onboarding - End");
            finish();
        });

    }
}
