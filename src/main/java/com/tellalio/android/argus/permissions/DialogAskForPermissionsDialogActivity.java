/*
 * Hosts the location permission prompt in its own activity so it can be opened from the
 * application context. show starts the activity and onCreate shows an explanatory dialog. OK hands
 * over to PermissionsHandler for ACCESS_FINE_LOCATION, with finish as both the granted and the
 * not-granted action, so the activity closes once the request resolves. Cancel, or cancelling the
 * dialog, finishes it at once.
 */
package com.tellalio.android.argus.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;

////////////////////////////////////////////////////////////////////////////
//                          Class Description
///////////////////////////////////////////////////////////////////////////

/**
 * This empty activity is used to ask user for location
 * permissions.
 *
 */
public final class DialogAskForPermissionsDialogActivity extends AppCompatActivity {

    ///////////////////////////////////////////////////////////////////////////
    //                      Private fields
    ///////////////////////////////////////////////////////////////////////////

    private static final String LOG_TAG = DialogAskForPermissionsDialogActivity.class.getSimpleName();


    ///////////////////////////////////////////////////////////////////////////
    //                      Public methods
    ///////////////////////////////////////////////////////////////////////////

    public static void show() {
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, DialogAskForPermissionsDialogActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showPermissionAskDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      Private methods
    ///////////////////////////////////////////////////////////////////////////

    private void showPermissionAskDialog() {
        // Cancel, back and touching outside close the dialog and finish this activity.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.widget_permissions_dialog_title))
                .setMessage(getString(R.string.widget_permissions_dialog_description))
                .setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The handler needs this activity as its context, and if the permission is
                    // already held it finishes the activity straight away. The dismiss that
                    // follows is a plain dismiss, not a cancel, so the cancel listener does not
                    // finish the activity early.
                    showPermissionSystemDialog();
                    dialog.dismiss();
                })
                .show();
    }

    private void showPermissionSystemDialog() {
        try {
            // Uses the permission's default behavior, so a denial shows DialogActivity through the
            // outcome listener.
            PermissionsHandler
                    .withContextOf(this)
                    .tryToObtain(Permission.ACCESS_FINE_LOCATION,
                            this::finish,
                            this::finish);
        } catch (Throwable e) {
            // Any failure from the request is only logged.
            Log.e(LOG_TAG, "Error while receiving argus permissions broadcast!", e);
        }
    }
}
