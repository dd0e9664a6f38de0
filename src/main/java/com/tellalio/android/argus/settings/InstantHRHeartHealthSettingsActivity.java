/*
 * Heart-health program settings screen: a settings fragment holding a heart-health-circles option,
 * plus rows to change the goal, change the program or cancel the program, each behind a yes/no
 * dialog. On every resume the profile is fetched from TestProfileRepositoryImpl. The subscription
 * callback builds SettingsHelper, wires the done button and action rows, fills the fragment and
 * dismisses the loading dialog. Option changes go through SettingsHelper and the profile is then
 * saved with updateUser; the back and done buttons save the same way. When the goal or program is
 * changed or cancelled, result code 1007 is returned to the caller, including when
 * InstantHeartRateSetUpActivity sends 1007 back.
 */
package com.tellalio.android.argus.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.goals.GoalsActivity;
import com.tellalio.android.argus.heartrate_setup.InstantHeartRateSetUpActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class InstantHRHeartHealthSettingsActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener {

    /**
     * Built in the onResume profile callback and set to null in onDestroy; the click and option
     * handlers read it, so they rely on the profile having loaded.
     */
    private SettingsHelper mSettingsHelper;
    /**
     * The same profile given to SettingsHelper; the cancel-program dialog reads and edits it
     * directly.
     */
    private UserProfile mUserProfile;
    private IHRPreferences prefs;
    private ProgressDialog mProgressDialog;
    /**
     * The field is separate from the local in onCreate: it is first set in the onResume callback
     * and replaced in populateSettingsList.
     */
    TintDrawableHelper tintDrawableHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate_healthprogram_settings);
        prefs = new IHRPreferencesImpl();
        // Indeterminate and non-cancelable, so the screen is blocked until the profile callback
        // dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        mProgressDialog.show();
        // This local shadows the field and is used only for toolbar styling in this method.
        final TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);

        CenteredCustomFontView doneButton = (CenteredCustomFontView) findViewById(R.id.toolbar_done);
        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setTextColor(tintDrawableHelper.getToolbarColorStateList());
        }

        Toolbar toolbar = (Toolbar) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        setSupportActionBar(toolbar);

        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);

        TextView toolbarTitleTextView = (TextView) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title);
        toolbarTitleTextView.setTextColor(tintDrawableHelper.getToolbarColorStateList());

        toolbar.setNavigationIcon(tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the helper's current profile before going back, as the done button does
                // before finishing.
                TestProfileRepositoryImpl.INSTANCE.updateUser(mSettingsHelper.getUserProfile());
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setOnOptionValueChangeListenerToFragments(null);
        mSettingsHelper = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the helper, click listeners and settings list are rebuilt each
        // time the screen returns to the foreground.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
                // A profile that arrives after the activity is gone or finishing is dropped.
                if (ContextUtils.isGoneOrFinishing(InstantHRHeartHealthSettingsActivity.this))
                    return;

                mSettingsHelper = new SettingsHelper(userProfile, InstantHRHeartHealthSettingsActivity.this);
                // On the first callback the field is still null, because onCreate only created a
                // local.
                if (tintDrawableHelper == null)
                    tintDrawableHelper = new TintDrawableHelper(InstantHRHeartHealthSettingsActivity.this);

                mUserProfile = userProfile;

                CenteredCustomFontView doneButton = ((CenteredCustomFontView) findViewById(R.id.toolbar_done));
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TestProfileRepositoryImpl.INSTANCE.updateUser(mSettingsHelper.getUserProfile());
                        finish();
                    }
                });

                View changeGoal = findViewById(R.id.action_setup_change_goal);
                if (changeGoal != null) {
                    changeGoal.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The strings "0", "1" and "2" select the goal, program and cancel
                            // variants in showDialog.
                            showDialog("0");
                        }
                    });
                    ImageButton goToChangeProgram = changeGoal.findViewById(R.id.image_button_go_to_change_goal);
                    if (goToChangeProgram != null) {
                        goToChangeProgram.setImageDrawable(tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha));
                    }
                }

                View changePprogram = findViewById(R.id.action_setup_change_program);
                if (changePprogram != null) {
                    changePprogram.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showDialog("1");
                        }
                    });
                    ImageButton goToChangeProgram = changePprogram.findViewById(R.id.image_button_go_to_change_program);
                    if (goToChangeProgram != null) {
                        goToChangeProgram.setImageDrawable(tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha));
                    }
                }

                View cancelProgram = findViewById(R.id.action_setup_cancel_program);
                if (cancelProgram != null) {
                    cancelProgram.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showDialog("2");
                        }
                    });
                    ImageButton goToCancel = cancelProgram.findViewById(R.id.image_button_go_to_cancel_program);
                    if (goToCancel != null) {
                        goToCancel.setImageDrawable(tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha));
                    }
                }
                // Must run after mSettingsHelper is assigned above, because populateSettingsList
                // calls into it.
                populateSettingsList();
                mProgressDialog.dismiss();
        });

        // Attached at once, before the asynchronous profile callback has necessarily run;
        // onOptionValueChanged uses mSettingsHelper.
        setOnOptionValueChangeListenerToFragments(this);
    }

    private void populateSettingsList() {
        SettingsFragment settingsFragment = findFragmentById(R.id.fragment_settings_general);
        if (settingsFragment != null) {
            mSettingsHelper.addHeartHealthCircles(settingsFragment);
        }
        // Replaced with a fresh helper each time the list is filled.
        tintDrawableHelper = new TintDrawableHelper(this);
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(int fragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        OptionsFragment fragment = findFragmentById(fragmentId);
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_general, listener);
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionKey, Uri uri) {
        return false;
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionKey, Object oldValue, Object newValue) {
        // The helper applies the change to its profile first. Key 71 is also mirrored into local
        // preferences, with its value cast to Boolean, and then the whole profile is saved.
        mSettingsHelper.onOptionValueChanged(fragment, optionKey, oldValue, newValue);
        if (optionKey == 71) {
            prefs.setShowHeartHealthCircles((Boolean) newValue);
        }

        TestProfileRepositoryImpl.INSTANCE.updateUser(mSettingsHelper.getUserProfile());
    }

    private <T extends Fragment> T findFragmentById(int fragmentId) {
        // Unchecked cast: a fragment of another type surfaces as a ClassCastException where the
        // result is assigned.
        return (T) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    private void showDialog(final String Final_msg) {
        if (ContextUtils.isGoneOrFinishing(this))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not chained to the checks below, so "0" sets its own title and message and then matches
        // neither "1" nor "2".
        if (Final_msg.equalsIgnoreCase("0")) {
            builder.setTitle("Change Goal");
            builder.setMessage("Are you sure you want to change your goal?");
        }
        if (Final_msg.equalsIgnoreCase("1")) {
            builder.setTitle(R.string.change_plans_title);
            builder.setMessage(R.string.change_health_program);
        } else if (Final_msg.equalsIgnoreCase("2")) {
            // Cancel is offered only when a non-empty program is set.
            if (mUserProfile.getHealthProgram() != null && !mUserProfile.getHealthProgram().equalsIgnoreCase("")) {
                builder.setTitle(R.string.cancel_plan_title);
                builder.setMessage(R.string.cancel_health_program);
            } else if (mUserProfile.getHealthProgram() == null || mUserProfile.getHealthProgram().equalsIgnoreCase("")) {
                return;
            }
        }

        builder.setNegativeButton(getString(R.string.action_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Goal change sets the preference flag, opens GoalsActivity, reports 1007 and
                // closes this screen.
                if (Final_msg.equalsIgnoreCase("0")) {
                    prefs.setChangeGoal(true);
                    GoalsActivity.start(InstantHRHeartHealthSettingsActivity.this);
                    setResult(1007);
                    finish();
                }
                if (Final_msg.equalsIgnoreCase("1")) {
                    // Program change waits for the setup activity; onActivityResult forwards its
                    // 1007 result.
                    startActivityForResult(new Intent(InstantHRHeartHealthSettingsActivity.this, InstantHeartRateSetUpActivity.class), 1007);
                } else if (Final_msg.equalsIgnoreCase("2")) {
                    // Cancel clears the program in the preferences and in the profile, saves the
                    // profile, reports 1007 and closes.
                    prefs.setSelectedProgram(false);
                    prefs.setCancelledProgram(true);
                    mUserProfile.setHealthProgram("");
                    TestProfileRepositoryImpl.INSTANCE.updateUser(mUserProfile);
                    setResult(1007);
                    finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1007 is forwarded, whatever the request code; any other result leaves
        // this screen open.
        if (resultCode == 1007) {
            setResult(resultCode);
            finish();
        }

    }
}
