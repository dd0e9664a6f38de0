/*
 * Turns Dexter's outcomes for one permission or a batch into the app's reactions. A grant, or a
 * batch in which every permission is granted, runs the granted callback. Any denial runs the
 * denied callback and then opens DialogActivity with the titles and messages from the
 * PermissionRequestBehavior; when a permission is permanently denied it picks the permanent
 * variant and adds a Settings button. When Dexter asks for a rationale, the request either
 * continues at once or waits on a yes/no dialog shown on the requesting activity. All state is set
 * in the constructor and never changed.
 */
package com.tellalio.android.argus.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////////////////////////////////
//                          Class Description
///////////////////////////////////////////////////////////////////////////

/**
 * A listener for the permission request outcomes for the {@link PermissionsHandler}.
 */
final class PermissionRequestOutcomeListener implements PermissionListener, MultiplePermissionsListener {

    ///////////////////////////////////////////////////////////////////////////
    //                      Private fields
    ///////////////////////////////////////////////////////////////////////////

    private static final String LOG_TAG = PermissionRequestOutcomeListener.class.getSimpleName();

    /**
     * Must be an Activity, because the rationale step casts it and builds its dialog on it.
     */
    private final Context mContext;
    private final PermissionRequestBehavior mBehavior;
    /**
     * Each is run when its outcome arrives; PermissionsHandler supplies them from its onGranted
     * and onNotGranted arguments.
     */
    private final Runnable mOnPermissionGranted;
    private final Runnable mOnPermissionDenied;

    ///////////////////////////////////////////////////////////////////////////
    //                      Constructor
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     *
     * @param context            the context of the request,
     *                           must not be {@code null}, must reference an {@link Activity}
     * @param behavior           target request behavior to actualize,
     *                           must not be {@code null}
     * @param onPermissionGranted the callback to invoke on the permission being granted
     * @param onPermissionDenied the callback to invoke on the permission being denied
     */
    PermissionRequestOutcomeListener(
        Context context,
        PermissionRequestBehavior behavior,
        Runnable onPermissionGranted,
        Runnable onPermissionDenied
    ) {
        mContext = context;
        mBehavior = behavior;
        mOnPermissionGranted = onPermissionGranted;
        mOnPermissionDenied = onPermissionDenied;
    }


    ///////////////////////////////////////////////////////////////////////////
    //                      Implementation of interfaces
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        Log.d(LOG_TAG, String.format(
            "Permission %s was granted by the user (either now or in the past)",
            response.getPermissionName()
        ));
        onGranted();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        Log.d(LOG_TAG, "Multiple permissions were requested. " + reportToString(report));
        // A partial grant counts as a denial. For example, with one permission granted and one
        // denied normally, the denied path runs with permanentlyDenied false. If any one is
        // permanently denied, the permanent dialog with a Settings button is shown.
        if (report.areAllPermissionsGranted()) {
            onGranted();
        } else {
            onPermissionDenied(report.isAnyPermissionPermanentlyDenied());
        }
    }

    private void onGranted() {
        mOnPermissionGranted.run();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        onPermissionDenied(response.isPermanentlyDenied());
    }

    private void onPermissionDenied(boolean permanentlyDenied) {
        // The denied callback runs before the dialog is launched. DialogActivity.show starts its
        // own activity from the application context, so the dialog does not depend on mContext.
        mOnPermissionDenied.run();

        // The flag picks both ids and the third argument. A permanent denial gets the permanently
        // denied title and message plus the Settings button; an ordinary denial gets the denied
        // pair without the button.
        DialogActivity.show(
            permanentlyDenied ? mBehavior.permanentlyDeniedTitleId : mBehavior.deniedTitleId,
            permanentlyDenied ? mBehavior.permanentlyDeniedMessageId : mBehavior.deniedMessageId,
            permanentlyDenied
        );
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
        onRationaleShouldBeShown(token);
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests, PermissionToken token) {
        onRationaleShouldBeShown(token);
    }

    private void onRationaleShouldBeShown(PermissionToken token) {
        // With the default behavior showRationale is false, so the token continues at once and the
        // system prompt appears without an explanation from the app.
        boolean showRationale = mBehavior.showRationale;

        if (!showRationale) {
            token.continuePermissionRequest();
            return;
        }

        // If the activity is finishing, no dialog appears and the request is cancelled.
        if (ContextUtils.isNotFinishing((Activity) mContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // A rationale made with withRationale(int) has no title, so the dialog is shown
            // without one.
            if (mBehavior.rationaleTitleId != null) {
                builder = builder.setTitle(mBehavior.rationaleTitleId);
            }
            // Unboxed to an int resource id. It is not null here, because showRationale is only
            // true when withRationale has set a message.
            builder = builder.setMessage(mBehavior.rationaleMessageId)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    token.cancelPermissionRequest();
                });
            // AlertDialog.Builder.setOnDismissListener exists from API 17. From then on, every
            // dismissal, including back or an outside touch, also calls cancelPermissionRequest on
            // the token.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder = builder.setOnDismissListener(dialog -> token.cancelPermissionRequest());
            }
            builder.show();
        } else {
            token.cancelPermissionRequest();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //                      Private methods
    ///////////////////////////////////////////////////////////////////////////

    private static String reportToString(MultiplePermissionsReport report) {
        // Builds a one-line summary for the debug log. For example, A granted and B and C denied
        // gives "3 permissions requested. 1 granted (A). 2 denied (B, C). ".
        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
            grantedPermissions.add(response.getPermissionName());
        }
        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
            deniedPermissions.add(response.getPermissionName());
        }

        StringBuilder sb = new StringBuilder();
        sb.append(grantedPermissions.size() + deniedPermissions.size()).append(" permissions requested. ");
        appendList(sb, grantedPermissions, "granted");
        appendList(sb, deniedPermissions, "denied");
        return sb.toString();
    }

    private static void appendList(StringBuilder sb, List<String> entries, String status) {
        sb.append(entries.size()).append(" ").append(status);
        // An empty list prints only its count, as "0 denied. ", without parentheses.
        if (!entries.isEmpty()) {
            sb.append(" (").append(TextUtils.join(", ", entries)).append(")");
        }
        sb.append(". ");
    }
}
