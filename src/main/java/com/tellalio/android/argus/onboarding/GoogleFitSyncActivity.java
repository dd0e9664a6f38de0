/*
 * Onboarding screen that lets the user connect Google Fit as the step-counting source or skip that
 * step. Tapping sync checks permissions and then starts Google Fit authorization; when an OK
 * result arrives in onActivityResult, a broadcast tells the step-counting service, the choice is
 * stored, and the user moves on to the next onboarding screen. Skipping moves on directly. Both
 * buttons log the same Facebook analytics event, with a synch value of 1 or 0.
 */
package com.tellalio.android.argus.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.preferences.SharedPreferencesHelper;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterGoogleFit;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

public class GoogleFitSyncActivity extends BaseCommonActivity {
    /**
     * These views are injected by ButterKnife.bind in onCreate and are null until that call.
     */
    @BindView(R.id.syncGoogleFit)
    protected TextView syncGoogleFit;
    @BindView(R.id.skip)
    protected TextView skip;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"GB".equalsIgnoreCase("CM")) {
            com.tellalio.android.argus.utils.UiUtils.setupFullscreen(this);
        }
        setContentView(R.layout.activity_googlefit_sync);
        // Binding must come after setContentView so the views exist, and before the click
        // listeners below are attached to them.
        ButterKnife.bind(this);
        initBackArrow();

        // Both click lambdas capture this one logger, so the sync and skip events come from the
        // same instance.
        AppEventsLogger mEventsLogger = AppEventsLogger.newLogger(GoogleFitSyncActivity.this);
        mEventsLogger.logEvent("AA_onboarding_gfit");

        if ("GB".equalsIgnoreCase("CM")) {
            Globals.changeDrawableBackground(bottomlayout, this, R.color.calories_color);
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color));
        } else {
            Globals.changeDrawableBackground(bottomlayout, this, R.color.white);
        }

        syncGoogleFit.setOnClickListener(view -> {
            handleStepCounterChange(true);
            Bundle parameters = new Bundle();
            parameters.putInt("synch", 1);
            // This is logged as soon as authorization starts, so synch=1 records the tap and not a
            // confirmed connection.
            mEventsLogger.logEvent("AA_onboarding_gfit_connected", parameters);
        });

        // Skip leaves the stored Google Fit preference unchanged and sends no broadcast; finish
        // drops this screen so Back does not return to it.
        skip.setOnClickListener(view -> {
            Bundle parameters = new Bundle();
            parameters.putInt("synch", 0);
            mEventsLogger.logEvent("AA_onboarding_gfit_connected",parameters);
            if ("GB".equalsIgnoreCase("CM")) {
                Intent intent = new Intent(this, CompletionSetup.class);
                startActivity(intent);
            } else {
                SignMeUpActivity.start(GoogleFitSyncActivity.this);
            }
            finish();
        });
    }

    /**
     * With true, this only starts the permission check and authorization, and saving and
     * navigation wait for onActivityResult. With false, it notifies the service without the
     * googleFit extra, stores false and moves on.
     */
    private void handleStepCounterChange(boolean useGoogleFit) {
        if (useGoogleFit) {
            checkPermissions(this::authorizeGoogleFitClient);
        } else {
            sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_method_changed"));
            SharedPreferencesHelper.setUseGoogleFit(useGoogleFit);
            if ("GB".equalsIgnoreCase("CM")) {
                Intent intent = new Intent(this, CompletionSetup.class);
                startActivity(intent);
            } else {
                SignMeUpActivity.start(GoogleFitSyncActivity.this);
            }
            finish();
        }
    }

    private void checkPermissions(Runnable onSuccess) {
        // Below API 23 (M), this asks PermissionsHandler for GET_ACCOUNTS, running onSuccess if it
        // is granted and showing the error toast if it is denied. On M and above, onSuccess runs
        // at once with no permission request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionsHandler.withContextOf(this)
                    .tryToObtain(Permission.GET_ACCOUNTS, () -> onSuccess.run(), () -> onGoogleFitAuthorizationFailed());
        } else {
            onSuccess.run();
        }
    }

    private void onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.settings_step_counting_google_fit_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK counts as a successful authorization.
        // Any other result shows the error toast and keeps the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            sendEnableGoogleFitBroadcast();
            SharedPreferencesHelper.setUseGoogleFit(true);
            if ("GB".equalsIgnoreCase("CM")) {
                Intent intent = new Intent(this, CompletionSetup.class);
                startActivity(intent);
            } else {
                SignMeUpActivity.start(GoogleFitSyncActivity.this);
            }
            finish();
        } else {
            onGoogleFitAuthorizationFailed();
        }
    }

    private void authorizeGoogleFitClient() {
        // The success callback enables Google Fit and saves the preference but stays on this
        // screen; leaving happens in onActivityResult.
        StepCounterGoogleFit.authorize(this, () -> {
            Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show();
            sendEnableGoogleFitBroadcast();
            SharedPreferencesHelper.setUseGoogleFit(true);
        }, () -> onGoogleFitAuthorizationFailed());
    }

    private void sendEnableGoogleFitBroadcast() {
        Intent intent = new Intent("com.tellalio.android.argus.service_step_counting_method_changed");
        // The googleFit=true extra tells the service this is an enable, unlike the broadcast in
        // handleStepCounterChange, which carries no extra.
        intent.putExtra("googleFit", true);
        sendBroadcast(intent);
    }

    private void initBackArrow() {
        CenteredCustomFontView arrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        // The arrow glyph comes from the icon-font map. Tapping it only finishes the activity,
        // logging no event and storing no choice.
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        arrow.setOnClickListener(view -> finish());
    }
}
