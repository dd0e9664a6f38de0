/*
 * Tells the user once that step counting is not supported on the device, and records that they saw
 * it. The flag is kept in private SharedPreferences whose file name is TAG. wasDisplayed reads the
 * flag, and start opens the dialog without checking it. The flag is set only when OK is pressed,
 * so a dialog torn down any other way is not counted as seen.
 */
package com.tellalio.android.argus.tracking.steps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;

/**
 * Transparent {@link AppCompatActivity} used to display a dialog when counting points is not supported on device.
 *
 */

public class StepCounterNotSupportedActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    /**
     * Also used as the SharedPreferences file name, so wasDisplayed and onClick must read and
     * write the same store.
     */
    private static final String TAG = "StepCounterNotSupportedActivity";

    private static final String KEY_WAS_DISPLAYED = "KEY_WAS_DISPLAYED";

    private AlertDialog mAlertDialog;

    /**
     * Returns false for a null context, and also until the user has pressed OK at least once.
     */
    public static boolean wasDisplayed(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(TAG, MODE_PRIVATE);
        return prefs.getBoolean(KEY_WAS_DISPLAYED, false);
    }

    public static void start(Context context) {
        Intent startIntent = new Intent(context, StepCounterNotSupportedActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        mAlertDialog = buildDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again whenever the activity becomes visible, so the dialog is shown only if
        // it is not already up.
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    private AlertDialog buildDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(R.string.dialog_step_counter_not_supported);
        // Not cancelable, so OK is the only exit and the flag is always written before the
        // activity closes.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.action_ok, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
        // apply() saves to disk in the background, but later reads through getSharedPreferences
        // see true straight away.
        prefs.edit().putBoolean(KEY_WAS_DISPLAYED, true).apply();

        finish();
    }
}
