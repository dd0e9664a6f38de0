/*
 * Heart-rate settings screen with a general section (auto stop, beep with pulse, automatic tag)
 * and a heart-rate section (resting, maximum, age). The profile is fetched once in onCreate
 * through UserProfileRetriever. onRetrieved builds InstantHeartRateSettingsHelper, fills both
 * fragments and dismisses the loading dialog. Option changes go to the helper; some keys redraw
 * parts of the heart-rate section and two keys save the profile. Tapping the logo seven times in
 * quick succession opens SecretSettingsActivity.
 */
package com.tellalio.android.argus.settings;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;

import io.reactivex.disposables.Disposable;

public class InstantHeartRateSettingsActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    private InstantHeartRateSettingsHelper settingsHelper;
    private ProgressDialog progressDialog;
    /**
     * A main-looper handler that only ever carries the counter reset, so
     * removeCallbacksAndMessages(null) cancels exactly that pending reset.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int hiddenSettingsClickCounter = 0;
    private Runnable mHiddenSettingsResetClickCounterRunnable = () -> hiddenSettingsClickCounter = 0;
    /**
     * Each tap cancels the pending reset and schedules a new one 500 ms later, so every tap must
     * come within 500 ms of the previous one. Example: a pause over 500 ms after tap 3 resets the
     * count to 0; on tap 7 the count is no longer below 7, the reset is posted at once and secret
     * settings open.
     */
    private View.OnClickListener mHiddenSettingsClickListener = view -> {
        hiddenSettingsClickCounter++;
        handler.removeCallbacksAndMessages(null);
        if (hiddenSettingsClickCounter < 7) {
            handler.postDelayed(mHiddenSettingsResetClickCounterRunnable, 500L);
        } else {
            handler.post(mHiddenSettingsResetClickCounterRunnable);
            SecretSettingsActivity.start();
        }
    };
    private UserProfileRetriever userProfileRetriever;
    /**
     * Disposed in onDestroy so that a late result does not reach a destroyed activity.
     */
    private Disposable profileRetrieval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate_settings);

        VersionPresenter.setVersion((TextView) findViewById(R.id.text_view_version));

        ImageView logo = (ImageView) findViewById(R.id.image_view_tellalio_logo);
        if (logo != null) {
            logo.setOnClickListener(mHiddenSettingsClickListener);
            logo.setEnabled(true);
            logo.setClickable(true);
        }

        userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // Retrieval starts before the loading dialog below is shown; onRetrieved dismisses that
        // dialog.
        profileRetrieval = userProfileRetriever.retrieveFromProfileRepository();

        // Non-cancelable; it closes only in onRetrieved or onDestroy.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        progressDialog.show();

        final TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
        Toolbar toolbar = (Toolbar) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        setSupportActionBar(toolbar);

        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);

        toolbar.setNavigationIcon(tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs after the theme-based status bar setup above, so the status bar ends up black.
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK);
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this ,R.color.settings_activity_toolbar_text_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the listener so the fragments no longer call into this activity.
        setOnOptionValueChangeListenerToFragments(null);
        settingsHelper = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (profileRetrieval != null) {
            profileRetrieval.dispose();
        }
        userProfileRetriever = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attached on every resume, possibly before onRetrieved has built settingsHelper, which
        // onOptionValueChanged uses.
        setOnOptionValueChangeListenerToFragments(this);
    }

    /**
     * Called from onRetrieved only after settingsHelper has been created.
     */
    private void populateSettingsList() {
        SettingsFragment settingsFragment = findFragmentById(R.id.fragment_settings_general);
        if (settingsFragment != null) {
            settingsHelper.addAutoStopValue(settingsFragment);
            settingsHelper.addBeepWithPulse(settingsFragment);
            settingsHelper.addAutomaticTag(settingsFragment);
        }

        SettingsFragment heartrateFragment = findFragmentById(R.id.fragment_settings_heartrate);
        if (heartrateFragment != null) {
            settingsHelper.addRestingHeartRate(heartrateFragment);
            settingsHelper.addMaximumHeartRate(heartrateFragment);
            settingsHelper.addAgeValue(heartrateFragment);
        }
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(int fragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        OptionsFragment fragment = findFragmentById(fragmentId);
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_heartrate, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_general, listener);
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionKey, Uri uri) {
        return false;
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionKey, Object oldValue, Object newValue) {
        // The helper applies the change to its profile first, so the refreshes below read the
        // updated values.
        settingsHelper.onOptionValueChanged(fragment, optionKey, oldValue, newValue);

        switch (optionKey) {
            // Keys 22 and 23 switch age-based values off and redraw the age row.
            case 22:
            case 23:
                updateAgeSwitcher();
                break;
            // Key 67 redraws the resting and maximum heart-rate rows.
            case 67:
                updateHeartRateZone();
                break;
            // Only keys 66 and 69 save the profile from this method; other keys are left to the
            // helper.
            case 66:
            case 69:
                TestProfileRepositoryImpl.INSTANCE.updateUser(settingsHelper.getUserProfile());
                break;
        }
    }

    private void updateHeartRateZone() {
        SettingsFragment heartrateFragment = findFragmentById(R.id.fragment_settings_heartrate);
        if (heartrateFragment != null) {
            settingsHelper.addRestingHeartRate(heartrateFragment);
            settingsHelper.addMaximumHeartRate(heartrateFragment);
        }
    }

    private void updateAgeSwitcher() {
        SettingsFragment heartRateFragment = findFragmentById(R.id.fragment_settings_heartrate);
        if (heartRateFragment != null) {
            // The flag is forced to false and then read back, so the age row is always redrawn
            // with it off.
            settingsHelper.getUserProfile().setBasedOnAgeEnabled(false);
            settingsHelper.addAgeValue(heartRateFragment, settingsHelper.getUserProfile().isBasedOnAgeEnabled());
        }
    }

    private <T extends Fragment> T findFragmentById(int fragmentId) {
        return (T) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // A profile that arrives after the activity is gone or finishing is ignored.
        if (ContextUtils.isGoneOrFinishing(InstantHeartRateSettingsActivity.this))
            return;

        settingsHelper = new InstantHeartRateSettingsHelper(userProfile, InstantHeartRateSettingsActivity.this);

        populateSettingsList();
        progressDialog.dismiss();
    }
}
