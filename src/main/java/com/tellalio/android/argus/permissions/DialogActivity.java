/*
 * Shows one alert that cannot be cancelled, built from two string resource ids, in its own
 * activity so any code can open it through the application context. The static show methods put
 * the ids and a settings flag into intent extras. onCreate reads them back, builds the dialog and
 * keeps it in mDialog, so onStop can dismiss it and onStart can show it again. OK finishes the
 * activity, and the optional Settings button finishes it and opens this app's system settings
 * page. showPermissionDialog works separately: it shows an Accept/Deny dialog directly on the
 * caller's context and reports the choice to a LocationPermissionCallback.
 */
package com.tellalio.android.argus.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.utils.AppContextProvider;

public final class DialogActivity extends AppCompatActivity {

    private static final String TITLE_ID_KEY = "title";
    private static final String MESSAGE_ID_KEY = "message";
    private static final String SHOW_SETTINGS_KEY = "show settings";

    /**
     * Held so the lifecycle callbacks can hide and restore the same dialog; it is null until
     * onCreate builds it.
     */
    private AlertDialog mDialog;

    public static void show(int titleId, int messageId) {
        show(titleId, messageId, false);
    }

    public static void show(int titleId, int messageId, boolean goToSettings) {
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_ID_KEY, titleId);
        bundle.putInt(MESSAGE_ID_KEY, messageId);
        bundle.putBoolean(SHOW_SETTINGS_KEY, goToSettings);

        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtras(bundle);
        // Intent.FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
        // application context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int titleId = intent.getIntExtra(TITLE_ID_KEY, 0);
        int messageId = intent.getIntExtra(MESSAGE_ID_KEY, 0);
        boolean goToSettings = intent.getBooleanExtra(SHOW_SETTINGS_KEY, false);

        String title = getString(titleId);
        String message = getString(messageId);

        showDialog(title, message, goToSettings);
    }

    private void showDialog(String title, String message, boolean goToSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        // PermissionRequestOutcomeListener passes true only for permanent denials, which adds a
        // button leading to the app's settings page.
        if (goToSettings) {
            builder.setNeutralButton(getString(R.string.settings), (dialog, which) -> {
                dialog.dismiss();
                goToApplicationSettings();
            });
        }
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        mDialog = builder.show();
    }

    private void goToApplicationSettings() {
        finish();
        String packageName = getPackageName();
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent goToSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        goToSettings.addCategory(Intent.CATEGORY_DEFAULT);
        goToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goToSettings);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already shown the dialog before the first onStart, so this only shows it
        // again after onStop dismissed it.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    protected void onStop() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * The dialog is built on the caller's context and left cancelable, so back or an outside touch
     * can dismiss it without calling either callback.
     */
    public static void showPermissionDialog(Context context, LocationPermissionCallback pCallback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("Location permissions")
                .setMessage("This app uses location data for tracking, route mapping and sharing, even when it's in the background.")
                .setPositiveButton("Accept", (dialog, which) ->
                        pCallback.onPermissionAccepted())
                .setNegativeButton("Deny", (dialog, which) ->
                        pCallback.onPermissionDenied()).create();
        alertDialog.show();
    }
}
