/*
 * Shows a newsletter sign-up screen that is pre-filled from intent extras, then writes the email
 * and opt-in choice into the user profile. onCreate fills the views and starts a profile lookup
 * with this activity as the listener. onRetrieved keeps the profile and only then wires the
 * buttons, so Continue and No Thanks react only after a profile arrives. Continue checks the
 * email, updates the profile through TestProfileRepositoryImpl.INSTANCE, logs two AppEventsLogger
 * events and finishes. No Thanks finishes without saving or logging.
 */
package com.tellalio.android.instantheartrate.activity;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.facebook.appevents.AppEventsLogger;

public class HealthlineNewsletter extends BaseCommonActivity implements UserProfileRetriever.UserRetrieveListener {
    @BindView(R.id.btnNoThanks)
    protected TextView noThanks;
    @BindView(R.id.edit_text_email)
    protected EditText mEmail;
    @BindView(R.id.btnContinue)
    protected TextView btnContinue;
    @BindView(com.karumi.dexter.R.id.checkbox)
    protected CheckBox mCheckBox;
    @BindView(com.tellalio.android.argus.core.R.id.main_layout)
    protected LinearLayout mainLayout;
    @BindView(R.id.continueView)
    protected LinearLayout continueView;
    @BindView(R.id.action_show_healthline_newsletter)
    protected TextView healthlineNewsletterText;
    /**
     * Set by onRetrieved; it is the same object that the Continue listener passes to
     * saveHealthlineNewsletter.
     */
    private UserProfile mUserProfile;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * The checkbox state the screen opened with, logged later next to the final state; it stays
     * false when the extra is absent.
     */
    private boolean defaultCheckBox;
    /**
     * Stays null when the extra is absent, and is then logged as a null value.
     */
    private String accountCreationMethod;

    /**
     * Keys read from the launching intent's extras.
     */
    private static String EMAIL_KEY = "email";
    private static String HEALTHLINE_TEXT_FROM_AZB_KEY = "healthLineTextFromAZB";
    private static String DEFAULT_CHECKBOX_KEY = "defaultCheckbox";
    private static String ACCOUNT_CREATION_METHOD_KEY = "accountCreationMethod";

    /**
     * Event names and event parameter keys sent to AppEventsLogger in saveHealthlineNewsletter.
     */
    private static String CHECKBOX_DEFAULT_STATE = "checkboxdefaultstate";
    private static String OPTION_PRESENTED_KEY = "optionpresented";
    private static String HEALTHLINE_OPTION_SHOWN = "healthline_option_shown";
    private static String HEALTHLINE_EMAIL_SIGNUP_COMPLETE = "HealthLine_email_signUp_Complete";
    private static String ACCOUNT_CREATION_METHOD = "AccountCreationMethod";
    private static String ENROLLED_HEALTH_LINE = "EnrolledHealthLine";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupFullscreen(this);
        setContentView(R.layout.activity_healthline_newsletter);
        // Binding must come before any bound view is used below; ButterKnife fills the annotated
        // fields here.
        ButterKnife.bind(this);


        // Each extra is optional; a missing key leaves the layout's default text or checkbox
        // state.
        if (this.getIntent().getExtras() != null) {

            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(EMAIL_KEY)) {
                mEmail.setText(bundle.getString(EMAIL_KEY));
            }

            if (bundle.containsKey(HEALTHLINE_TEXT_FROM_AZB_KEY)) {
                healthlineNewsletterText.setText(bundle.getString(HEALTHLINE_TEXT_FROM_AZB_KEY));
            }

            if (bundle.containsKey(DEFAULT_CHECKBOX_KEY)) {
                defaultCheckBox = bundle.getBoolean(DEFAULT_CHECKBOX_KEY);
                // The field and the checkbox get the same value, so the logged default matches
                // what the user first saw.
                mCheckBox.setChecked(bundle.getBoolean(DEFAULT_CHECKBOX_KEY));
            }

            if (bundle.containsKey(ACCOUNT_CREATION_METHOD_KEY)) {
                accountCreationMethod = bundle.getString(ACCOUNT_CREATION_METHOD_KEY);
            }

        }

        mUserProfileRetriever = new UserProfileRetriever();
        // The listener must be set before the lookup starts so that onRetrieved can reach this
        // activity.
        mUserProfileRetriever.setRetrieveListener(this);

        mUserProfileRetriever.retrieveFromProfileRepository();

        UiUtils.changeDrawableBackground(mainLayout, this, R.color.white);
        UiUtils.changeDrawableBackground(continueView, this, R.color.buttonColor);


    }

    @Override
    public void onRetrieved(final UserProfile mUserProfile) {
        this.mUserProfile = mUserProfile;

        // The profile is captured here, so later saves use the instance from this callback.
        btnContinue.setOnClickListener(view -> saveHealthlineNewsletter(mUserProfile));
        noThanks.setOnClickListener(view -> finish());

        // The Next key only hides the keyboard and consumes the action; any other action falls
        // through to the default handling.
        mEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                KeyboardUtils.hideSoftKeyboard(mEmail);
                return true;
            }
            return false;
        });
    }

    /**
     * An empty field shows a toast and keeps the screen open. Otherwise the profile is updated
     * when present, both events are logged and the activity closes. With a null profile nothing is
     * saved, but the events are still logged and the screen still finishes.
     */
    private void saveHealthlineNewsletter(UserProfile userProfile) {
        if (mEmail.getText().length() < 1) {
            Toast.makeText(this, "Please fill email address", Toast.LENGTH_LONG).show();
        } else {
            if (userProfile != null) {
                if (mCheckBox.isChecked()) {
                    userProfile.setHealthlineArticles(true);
                } else {
                    userProfile.setHealthlineArticles(false);
                }
                userProfile.setEmail(mEmail.getText().toString().trim());
                TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);

            }

            AppEventsLogger logger = AppEventsLogger.newLogger(HealthlineNewsletter.this);
            Bundle healthlineEmailSignupComplete = new Bundle();
            healthlineEmailSignupComplete.putString(ACCOUNT_CREATION_METHOD, accountCreationMethod);
            healthlineEmailSignupComplete.putString(ENROLLED_HEALTH_LINE, String.valueOf(mCheckBox.isChecked()));

            logger.logEvent(HEALTHLINE_EMAIL_SIGNUP_COMPLETE, healthlineEmailSignupComplete);

            Bundle healthlineOptionProperties = new Bundle();
            // Both values go in as the strings "true" or "false".
            healthlineOptionProperties.putString(OPTION_PRESENTED_KEY, String.valueOf(mCheckBox.isChecked()));
            healthlineOptionProperties.putString(CHECKBOX_DEFAULT_STATE, String.valueOf(defaultCheckBox));

            logger.logEvent(HEALTHLINE_OPTION_SHOWN, healthlineOptionProperties);

            finish();
        }


    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the retriever, whose listener is this activity, before the
        // activity is torn down.
        mUserProfileRetriever = null;
        super.onDestroy();
    }

}
