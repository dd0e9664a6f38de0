/*
 * Runs the onboarding step where the user picks a gender. The choice is saved in IHRPreferences,
 * logged as a Facebook app event, and the user is sent to the next screen. onCreate reads the
 * remaining onboarding list from the launch extras and sets the skip button's visibility from the
 * map returned by AZB.getOnBoardingSkip(). onResume clears any highlight and attaches the frame
 * and image listeners, and each tap goes through viewSelection. The isClicked flag is shared by
 * the skip button and viewSelection, so only the first of them acts until the screen resumes
 * again. Every path forward calls moveToNextIntent when a list was passed, and
 * SetupCompleteActivity otherwise.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class GenderSetUpActivity extends OnBoardingBaseActivity {

    private static String LOG_TAG = "GenderSetUpActivity";
    @BindView(R.id.girlText)
    protected TextView girlText;
    @BindView(R.id.boyText)
    protected TextView boyText;
    @BindView(R.id.girlView)
    protected CenteredCustomFontView girlImage;
    @BindView(R.id.boyView)
    protected CenteredCustomFontView boyImage;
    @BindView(R.id.girlFrame)
    protected FrameLayout girlFrame;
    @BindView(R.id.boyFrame)
    protected FrameLayout boyFrame;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.nextbtn)
    protected XMLTypefaceTextView nextBtn;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.nextBtnView)
    protected LinearLayout nextBtnView;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.skip)
    protected TextView skipBtn;

    /**
     * Cached in onCreate so that viewSelection and onResume recolour the same drawable objects the
     * frames display. onResume casts both to GradientDrawable without a check, so the frame
     * backgrounds in the layout must be gradient drawables.
     */
    private Drawable girlFrameBackground;
    private Drawable boyFrameBackground;

    /**
     * Null when the screen was launched without the onboarding extra, for example through start().
     * A null list routes every forward action to SetupCompleteActivity instead of
     * moveToNextIntent.
     */
    private ArrayList<String> onBoardingViews;
    private IHRPreferences prefs;

    private static final String GENDER = "Gender";
    private static final String MALE = "Male";
    private static final String FEMALE = "Female";
    private static final String SKIP = "Skip";
    private static final String AA_ONBOARDING_GENDER = "AA_Onboarding - Gender";
    final private static String SKIP_GENDER = "SkipGender";
    /**
     * One-shot guard that a gender tap or the skip button sets to true, and onResume sets back to
     * false. Repeated taps therefore cause one navigation per visit. The Next button does not read
     * this flag.
     */
    private boolean isClicked;
    private AppEventsLogger mEventsLogger;

    /**
     * Each given flag is OR-ed into the intent, and passing no flags gives a plain launch. No
     * onboarding list is attached, so the launched screen falls back to SetupCompleteActivity when
     * it moves on.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);
        Intent intent = new Intent(context, GenderSetUpActivity.class);

        for (int flag : flags) {
            intent.addFlags(flag);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_setup);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The list is stored under ON_BOARDING_ACTIVITIES by moveToNextIntent. The cast is
            // unchecked, so a value of another type would fail only where it is later used.
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }
        UiUtils.changeDrawableBackground(nextBtnView, GenderSetUpActivity.this, R.color.buttonColor);

        mEventsLogger = AppEventsLogger.newLogger(this);
        prefs = new IHRPreferencesImpl();
        ColorUtils.setStatusBarColor(GenderSetUpActivity.this, Color.BLACK, Color.WHITE);
        initBackArrow();

        // Checking if skip option is enabled or not
        HashMap<String, Object> mOnboardingSkipSection = AZB.getOnBoardingSkip();
        girlFrameBackground = girlFrame.getBackground();
        boyFrameBackground = boyFrame.getBackground();

        // If the map is null or lacks this key, the skip button keeps the visibility set in the
        // layout. Inside the entry, SkipGender defaults to "0". For example, a value of 1 becomes
        // "1" through toString and shows the button, while a missing key or any other value hides
        // it.
        if (mOnboardingSkipSection != null && mOnboardingSkipSection.containsKey("onboarding-age-gender-skip")) {
            HashMap map = (HashMap)mOnboardingSkipSection.get("onboarding-age-gender-skip");
            String value = "0";
            if (map.containsKey(SKIP_GENDER)) {
                value = map.get(SKIP_GENDER).toString();
            }

            if (value.equalsIgnoreCase("1")) {
                skipBtn.setVisibility(View.VISIBLE);
            } else {
                skipBtn.setVisibility(View.GONE);
            }
        }

        girlImage.setText(ArgusIconMap.getInstance().get("argus-fb-girl"));
        boyImage.setText(ArgusIconMap.getInstance().get("argus_boy"));

        // An empty stored gender means nothing was chosen, which is also what the skip button
        // writes. In that case a toast is shown and the user stays on this screen.
        nextBtn.setOnClickListener(v -> {
            if (!prefs.getGenderValue().equalsIgnoreCase("")) {
                if (onBoardingViews != null) {
                    moveToNextIntent(LOG_TAG, onBoardingViews);
                } else {
                    SetupCompleteActivity.start(GenderSetUpActivity.this);
                }
            } else {
                Toast.makeText(GenderSetUpActivity.this, R.string.select_gender_msg, Toast.LENGTH_LONG).show();
            }
        });

        // Skipping writes an empty gender and logs Gender=Skip under the same event name as a real
        // choice. It then navigates exactly like a selection does.
        skipBtn.setOnClickListener(v -> {
            if (!isClicked) {
                prefs.setGenderValue("");
                Bundle params = new Bundle();
                params.putString(GENDER, SKIP);
                mEventsLogger.logEvent(AA_ONBOARDING_GENDER, params);

                if (onBoardingViews != null) {
                    moveToNextIntent(LOG_TAG, onBoardingViews);
                } else {
                    SetupCompleteActivity.start(GenderSetUpActivity.this);
                }
                isClicked = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen. It re-enables selection and removes the highlight
        // from both frames. Setting the listeners again replaces the earlier ones.
        isClicked = false;
        ((GradientDrawable) girlFrameBackground).setColor(ContextCompat.getColor(GenderSetUpActivity.this, android.R.color.transparent));
        ((GradientDrawable) boyFrameBackground).setColor(ContextCompat.getColor(GenderSetUpActivity.this, android.R.color.transparent));
        boyText.setTextColor(ContextCompat.getColor(GenderSetUpActivity.this, R.color.grey_ihr_color));
        girlText.setTextColor(ContextCompat.getColor(GenderSetUpActivity.this, R.color.grey_ihr_color));
        girlFrame.setOnClickListener(v -> viewSelection(girlFrameBackground, boyFrameBackground, girlText, boyText));
        boyFrame.setOnClickListener(v -> viewSelection(boyFrameBackground, girlFrameBackground, boyText, girlText));
        girlImage.setOnClickListener(v -> viewSelection(girlFrameBackground, boyFrameBackground, girlText, boyText));
        boyImage.setOnClickListener(v -> viewSelection(boyFrameBackground, girlFrameBackground, boyText, girlText));
    }

    /**
     * The back arrow only finishes this activity, which returns to whatever screen is below it on
     * the back stack.
     */
    private void initBackArrow() {
        CenteredCustomFontView toolbar_back_arow = (CenteredCustomFontView) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        toolbar_back_arow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        toolbar_back_arow.setOnClickListener(view -> finish());
    }

    /**
     * The first drawable and text view are the tapped side, and the second pair is the other side.
     * The girl listeners pass the girl views first and the boy listeners pass the boy views first.
     * After the guard, it highlights the tapped side, greys the other side, saves and logs the
     * gender, and navigates at once without waiting for Next.
     */
    private void viewSelection(Drawable selectedFrameView, Drawable unSelectedFrameView,
                               TextView selectedTextView, TextView unSelectedTextView) {
        if (isClicked) {
            return;
        }
        isClicked = true;

        // The instanceof checks skip recolouring backgrounds that are not gradients. The text
        // colours are still updated either way.
        if (selectedFrameView instanceof GradientDrawable) {
            ((GradientDrawable) selectedFrameView).setColor(ContextCompat.getColor(GenderSetUpActivity.this, R.color.bluebar));
        }
        if (unSelectedFrameView instanceof GradientDrawable) {
            ((GradientDrawable) unSelectedFrameView).setColor(ContextCompat.getColor(GenderSetUpActivity.this,
                    android.R.color.transparent));
        }
        selectedTextView.setTextColor(ContextCompat.getColor(GenderSetUpActivity.this, R.color.white));
        unSelectedTextView.setTextColor(ContextCompat.getColor(GenderSetUpActivity.this, R.color.grey_ihr_color));

        //Logging to fb
        Bundle bundle = new Bundle();
        // The stored gender comes from the tapped label's text, not from which frame was tapped. A
        // label that contains "Female" (matched case-sensitively) saves Female, and any other
        // label saves Male.
        if (selectedTextView.getText().toString().contains(FEMALE)) {
            bundle.putString(GENDER, FEMALE);
            prefs.setGenderValue(FEMALE);
        } else {
            bundle.putString(GENDER, MALE);
            prefs.setGenderValue(MALE);
        }
        mEventsLogger.logEvent(AA_ONBOARDING_GENDER, bundle);

        if (onBoardingViews != null) {
            moveToNextIntent(LOG_TAG, onBoardingViews);
        } else {
            SetupCompleteActivity.start(GenderSetUpActivity.this);
        }
    }
}
