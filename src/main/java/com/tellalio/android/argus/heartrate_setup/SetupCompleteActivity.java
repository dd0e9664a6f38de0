/*
 * Onboarding screen of the heart-rate setup flow. onCreate inflates the layout, binds the views
 * with ButterKnife, and reads an optional list of onboarding steps from the launching Intent. If
 * gender or date of birth is missing, it swaps in two replacement texts. The next button either
 * hands the step list to the base class's moveToNextIntent or logs an onboarding event, and then
 * closes the screen. The back arrow clears the stored gender and closes the screen.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;

public class SetupCompleteActivity extends OnBoardingBaseActivity {

    /**
     * Passed as the step name to moveToNextIntent when the next button is pressed.
     */
    public static final String TAG = "SetupCompleteActivity";

    @BindView(R.id.fragment_icon)
    protected CenteredCustomFontView bulbIcon;

    @BindView(com.cyvoria.glucosebuddyfree.R.id.premiumText)
    protected TextView premiumText;

    @BindView(R.id.insightsText)
    protected TextView insightText;

    @BindView(R.id.heartzoneText)
    protected TextView heartzoneText;

    @BindView(R.id.agegenderText)
    protected TextView agegenderText;

    @BindView(com.cyvoria.glucosebuddyfree.R.id.nextBtnView)
    protected RelativeLayout nextBtnView;

    /**
     * Assigned in onCreate before either click listener exists, so the back-arrow listener can
     * read it.
     */
    private IHRPreferences prefs;
    /**
     * Stays null when the Intent has no extras or no entry under ON_BOARDING_ACTIVITIES; the next
     * button then logs an event instead of advancing.
     */
    private ArrayList<String> onBoardingViews;

    /**
     * The context is checked with Asserts.assertNotNull before the Intent is built. Each vararg
     * flag is added in turn, so calling with no flags starts the activity with the default flags.
     */
    public static void start(Context context, Integer... flagArray) {

        Asserts.assertNotNull("context", context);
        final Intent intent = new Intent(context, SetupCompleteActivity.class);

        for (Integer flag : flagArray)
            intent.addFlags(flag);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_setup_complete_without_age_gender);

        // Must come after setContentView, because the bound fields are looked up in the inflated
        // layout and the calls below use them.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Raw cast of whatever is stored under ON_BOARDING_ACTIVITIES; when the key is missing
            // the field stays null.
            onBoardingViews = (ArrayList)bundle.get(ON_BOARDING_ACTIVITIES);
        }

        UiUtils.changeDrawableBackground(nextBtnView, this, R.color.buttonColor);

        prefs = new IHRPreferencesImpl();
        // If either the stored gender or the date of birth is empty, both explanation texts are
        // replaced with the heart-rate-zone and age/gender messages. Otherwise the layout's own
        // texts stay.
        if (prefs.getGenderValue().equalsIgnoreCase("") || prefs.getDateOfBirthValue().equalsIgnoreCase("")) {
            heartzoneText.setText(R.string.heart_rate_zone_text);
            agegenderText.setText(R.string.age_gender_text);
        }

        initBackArrow();
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        bulbIcon.setText(ArgusIconMap.getInstance().get("highlights"));

        // Both branches end with finish(), so pressing next always closes this screen.
        nextBtnView.setOnClickListener(v -> {
            if (onBoardingViews != null) {
                moveToNextIntent(TAG, onBoardingViews);
            } else {
                new CleverTapEventsLogger().logOnBoardingEvents("Onboarding - Open Measure Screen");
            }
            finish();
        });

    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));

        // Clears the stored gender before closing, which makes the empty-value check in onCreate
        // true on a later visit.
        backArrow.setOnClickListener(listner -> {
            prefs.setGenderValue("");
            finish();
        });
    }
}
