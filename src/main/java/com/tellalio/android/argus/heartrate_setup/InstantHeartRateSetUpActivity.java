/*
 * Offers a choice after heart-rate setup: pick a health program now, or complete it later. onClick
 * dispatches on the tapped view's id. The program option logs a CleverTapEventsLogger event, opens
 * HealthProgramActivity, sets this activity's result to 1007 and finishes. The later option opens
 * MainActivity and finishes. The close icon only finishes. Unlike the onboarding screens, this
 * activity extends AppCompatActivity directly and passes no onboarding list.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.activity.HealthProgramActivity;
import com.cyvoria.glucosebuddyfree.R;

public class InstantHeartRateSetUpActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(com.tellalio.android.argus.R.id.complete_later)
    protected TextView completeLater;

    @BindView(com.tellalio.android.argus.R.id.choose_program)
    protected TextView chooseProgram;

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    /**
     * Used as the request code when HealthProgramActivity is launched with startActivityForResult.
     */
    private int REQUEST_CODE = 1005;

    /**
     * Each given flag is added to the intent before launch, and passing no flags gives a plain
     * launch.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);
        Intent intent = new Intent(context, InstantHeartRateSetUpActivity.class);

        for (int flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tellalio.android.argus.R.layout.activity_setup_health_program);
        ButterKnife.bind(this);

        ColorUtils.setStatusBarColor(InstantHeartRateSetUpActivity.this, Color.BLACK, Color.WHITE);
        UiUtils.changeDrawableBackground(bottomlayout, InstantHeartRateSetUpActivity.this, com.tellalio.android.argus.R.color.buttonColor);

        CenteredCustomFontView cross = (CenteredCustomFontView) findViewById(R.id.cross);
        cross.setText(ArgusIconMap.getInstance().get("close"));
        cross.setOnClickListener(v -> this.finish());

        completeLater.setOnClickListener(this);
        chooseProgram.setOnClickListener(this);
        // All three views share this activity's single onClick handler, which tells them apart by
        // id.
        bottomlayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // bottomlayout falls through to choose_program, so both views take the same path. Ids not
        // listed here do nothing.
        switch (view.getId()) {
            case R.id.bottomlayout:
            case com.tellalio.android.argus.R.id.choose_program:
                logCTEvents();
                Intent intent = new Intent(this, HealthProgramActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                // The result is set before finish so that the activity that started this one
                // receives result code 1007.
                setResult(1007);
                finish();
                break;
            case com.tellalio.android.argus.R.id.complete_later:
                // MainActivity is started without task-clearing flags, so whatever was below this
                // screen stays on the back stack.
                Intent mainIntent = new Intent(this, MainActivity.class);
                this.startActivity(mainIntent);
                finish();
                break;
        }
    }

    private void logCTEvents() {
        CleverTapEventsLogger mCleverTapEventsLogger = new CleverTapEventsLogger();
        mCleverTapEventsLogger.logHealthCircleEvent("Health Circle - Start");
    }
}
