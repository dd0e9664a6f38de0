/*
 * Lets the user enter a daily sodium value stored in IHRPreferences, with a Done button in the
 * toolbar. onCreate builds the toolbar, focuses the input and opens the keyboard. It shows the
 * saved value, or a default from resources when none is saved, and writes the shown value straight
 * back. Done saves the typed value, returns result code 10001 and closes. onResume moves the
 * cursor to the end of the text.
 */
package com.tellalio.android.instantheartrate.activity;

import android.app.AlertDialog;
import android.content.Context;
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

public class SodiumActivity extends AppCompatActivity {
    private EditText intakeValue;
    private IHRPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.InstantHeartRate);
        setContentView(R.layout.fragment_monitor_vital_intake);
        prefs = new IHRPreferencesImpl();

        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
        final CenteredCustomFontView doneView = (CenteredCustomFontView) findViewById(R.id.toolbar_done);
        // The visibility and colour setup is guarded against a missing view.
        if (doneView != null) {
            doneView.setVisibility(View.VISIBLE);
            doneView.setTextColor(tintDrawableHelper.getToolbarColorStateList());
        }
        final TextView toolbarTextView = (TextView) findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        final TextView toolbarTitleTextView = (TextView) findViewById(butterknife.R.id.title);
        final TextView infoText = (TextView) findViewById(R.id.fragment_goal_setting_information_textview);
        intakeValue = (EditText) findViewById(R.id.sodium_cholesterol_intake);
        intakeValue.setFocusable(true);
        initBackArrow();
        // Focus is requested before showSoftInput, so the keyboard opens on this field.
        intakeValue.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        inputMethodManager.showSoftInput(intakeValue, InputMethodManager.SHOW_IMPLICIT);
        NumberFormat formatter = NumberFormatUtils.newInstance();


        toolbarTextView.setText(R.string.sodium_text);
        toolbarTitleTextView.setText(R.string.sodium_title);

        // A stored value of 0 means nothing has been saved yet, and that case shows defaults.
        float flSodium = prefs.getSodiumValue(0);
        if(flSodium == 0) {
            intakeValue.setText(R.string.sodium_activity_intake_value);
            // Without a saved value, the recommendation text is filled with the number 2300.
            infoText.setText(String.format(getString(R.string.sodium_eat_recommendation),Integer.valueOf(2300)));

        }else {
            // The float is truncated for display; a saved 1500.7 shows as "1500" and the formatter
            // renders the info line from 1500.
            intakeValue.setText(""+(int)flSodium);
            infoText.setText(String.format(getString(R.string.sodium_eat_recommendation),formatter.format((int)flSodium)));

        }

        // Whatever the field now shows is parsed and saved at once, so opening the screen writes
        // the shown value even if Done is never pressed.
        prefs.setSodiumValue(Float.parseFloat((intakeValue.getText().toString())));

        doneView.setOnClickListener((view) -> {
            // An empty field opens a dialog and keeps the screen open; otherwise the text is
            // parsed as a float and saved.
            if (intakeValue.getText().length() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Please set sodium value");
                builder.setPositiveButton(R.string.action_yes, (dialogInterface, i) -> dialogInterface.dismiss());
                builder.create().show();
            } else {
                prefs.setSodiumValue(Float.parseFloat((intakeValue.getText().toString())));
                // Returns result code 10001 rather than RESULT_OK.
                setResult(10001);
                finish();
            }
        });

        ColorUtils.setStatusBarColor(this,
                                     ContextCompat.getColor(this,com.stfalcon.chatkit.R.color.black),
                                     ContextCompat.getColor(this, R.color.activity_main_background)
        );

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Places the cursor after the last character; for "1500" the length is 4, so typing
        // continues after the final digit.
        int position = intakeValue.getText().length();
        intakeValue.setSelection(position);
    }

    private void initBackArrow() {
        // The back arrow's glyph comes from MaterialDesignIconMap and its click closes the screen.
        CenteredCustomFontView backArrowView = (CenteredCustomFontView) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backArrowView.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrowView.setOnClickListener(view -> finish());

    }
}
