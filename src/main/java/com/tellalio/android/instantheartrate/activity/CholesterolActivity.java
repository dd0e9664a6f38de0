/*
 * Lets the user edit a daily cholesterol value in a numeric field, prefilled from IHRPreferences
 * or with 300 when none is stored, and saves it when the toolbar done button is pressed. Unless
 * the launching intent set SHOW_ONLY_CHOLESTEROL, done then opens SodiumActivity, so the two
 * screens run as a sequence. Either way done sets result 10001 and finishes, while the back arrow
 * just finishes.
 */
package com.tellalio.android.instantheartrate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.NumberFormat;

/**
 * Activity class for get the user input and assign it to the property of {@link IHRPreferences}
 */

public class CholesterolActivity extends AppCompatActivity {

    private IHRPreferences prefs;
    private boolean showOnlyCholesterol = false;
    private EditText intakeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extra is read before super.onCreate. When it is absent the flag stays false, which
        // means done continues to the sodium screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("SHOW_ONLY_CHOLESTEROL")) {
            showOnlyCholesterol = bundle.getBoolean("SHOW_ONLY_CHOLESTEROL");
        }

        super.onCreate(savedInstanceState);
        setTheme(R.style.InstantHeartRate);
        setContentView(R.layout.fragment_monitor_vital_intake);

        prefs = new IHRPreferencesImpl();
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
        CenteredCustomFontView done = findViewById(R.id.toolbar_done);
        if (done != null) {
            done.setVisibility(View.VISIBLE);
            done.setTextColor(tintDrawableHelper.getToolbarColorStateList());
        }
        final TextView toolbarTextView = findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        final TextView titleTextView = findViewById(butterknife.R.id.title);
        final TextView informationTextView = findViewById(R.id.fragment_goal_setting_information_textview);
        intakeValue = findViewById(R.id.sodium_cholesterol_intake);
        intakeValue.setFocusable(true);
        initBackArrow();
        intakeValue.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(intakeValue, InputMethodManager.SHOW_IMPLICIT);
        NumberFormat nf = NumberFormatUtils.newInstance();
        toolbarTextView.setText(R.string.cholesterol_text);
        titleTextView.setText(R.string.cholesterol_title);
        Float value = prefs.getCholesterolValue(0f);
        // A stored 0 counts as unset, so the field falls back to 300. A stored 250.7 shows as
        // "250" because intValue truncates.
        if (value.floatValue() == 0f) {
            intakeValue.setText("300");
            informationTextView.setText(String.format(getString(R.string.cholesterol_eat_recommendation), 300));
        } else {
            intakeValue.setText(value.intValue() + "");
            // Only this branch formats through NumberFormat, so digit grouping follows it; the
            // default branch passes the int 300 straight to String.format.
            informationTextView.setText(String.format(getString(R.string.cholesterol_eat_recommendation), nf.format(value.intValue())));
        }
        // The shown value is saved at once, so even leaving through the back arrow keeps the
        // prefilled number, such as the default 300, stored.
        prefs.setCholesterolValue(Float.parseFloat(intakeValue.getText().toString()));
        done.setOnClickListener(view -> {
            // An empty field shows a dialog and keeps the screen open; any other text is parsed
            // with Float.parseFloat, so the field must hold numeric text.
            if (intakeValue.getText().length() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CholesterolActivity.this);
                builder.setTitle(R.string.set_cholesterol_value);
                builder.setPositiveButton(R.string.action_yes, (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                prefs.setCholesterolValue(Float.parseFloat(intakeValue.getText().toString()));
                // The result is set before finish so the caller receives it whether or not the
                // sodium screen follows.
                CholesterolActivity.this.setResult(10001);
                if (!showOnlyCholesterol) {
                    Intent intent = new Intent(CholesterolActivity.this, SodiumActivity.class);
                    CholesterolActivity.this.startActivity(intent);
                }
                finish();
            }

        });
        int color = ContextCompat.getColor(this, R.color.activity_main_background);
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, com.stfalcon.chatkit.R.color.black), color);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves the cursor to the end of the prefilled text so typing appends instead of inserting
        // at the start.
        int pos = intakeValue.getText().length();
        intakeValue.setSelection(pos);
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(view -> finish());
    }
}
