/*
 * Shows a step counter issue message in a dialog over a transparent activity, so it can appear
 * from any context. The start methods put the title and message into intent extras, using a
 * default title when none is given. onCreate builds the dialog from those extras, and onStart
 * shows it. Pressing OK finishes the activity, and onDestroy dismisses a dialog that is still
 * showing.
 */
package com.tellalio.android.argus.tracking.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Asserts;

/**
 * Transparent {@link AppCompatActivity} used to display a dialog about a known step counter issue.
 *
 */

public class StepCounterIssueDialogActivity extends AppCompatActivity {
    /**
     * These extra keys are written by start and read back by buildDialog, so both sides must use
     * the same constants.
     */
    public static final String EXTRA_DIALOG_TITLE = "dialog title";
    public static final String EXTRA_DIALOG_MESSAGE = "dialog message";

    /**
     * Built once in onCreate and reused by onStart and onDestroy.
     */
    private AlertDialog mAlertDialog;

    /**
     * Passes a null title, so the dialog gets the default known-issue title from resources.
     */
    public static void start(Context context, CharSequence message) {
        start(context, null, message);
    }

    public static void start(Context context, CharSequence title, CharSequence message) {
        // The message is required, but a null title is allowed and is replaced below.
        Asserts.assertNotNull("Message cannot be null!", message);

        Intent startIntent = new Intent(context, StepCounterIssueDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an Activity, such
        // as a service or the application.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (title != null) {
            startIntent.putExtra(EXTRA_DIALOG_TITLE, title);
        } else {
            startIntent.putExtra(EXTRA_DIALOG_TITLE,
                    context.getString(R.string.dialog_step_counter_known_issue_title));
        }
        startIntent.putExtra(EXTRA_DIALOG_MESSAGE, message);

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

        // onStart runs again each time the activity returns to the foreground, so this check keeps
        // the same dialog from being shown twice.
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here, before the activity is torn down, keeps the dialog window from
        // outliving its activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    private static AlertDialog buildDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // start always sets the title extra; if the activity is launched some other way, these
        // reads return null and the dialog has no title or message.
        CharSequence dialogTitle = activity.getIntent().getCharSequenceExtra(EXTRA_DIALOG_TITLE);
        CharSequence message = activity.getIntent().getCharSequenceExtra(EXTRA_DIALOG_MESSAGE);
        builder.setTitle(dialogTitle);
        builder.setMessage(message);
        // A non-cancelable dialog ignores back presses and outside touches, so OK, which finishes
        // the activity, is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        return builder.create();
    }
}
