/*
 * Collects diagnostic data for technical support and hands it to an email app. open stores the
 * screen, derives an email subject suffix from the check-ins and requests external storage
 * permission. On grant, LogsEmailSenderManager zips the check-in details and reports back through
 * the zip callbacks, which show and dismiss a progress dialog. A successful zip triggers a user
 * profile lookup, and onRetrieved builds the email intent, first exporting the
 * db_healthycloud.sqlite database as an extra attachment when that file exists. Every callback
 * reads the shared screen, so open must run before any of them.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LogsEmailSenderManager;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.ZipManager;
import com.tellalio.android.argus.workoutplan.data.Database;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TechnicalSupportPresenter implements ZipManager.ZipProcessListener, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "TechnicalSupportPresenter";

    /**
     * Allows to react on technical support dialog state change.
     */
    public interface DialogStateListener {

        /**
         * Will be called when technical support dialog is shown.
         */
        void onTechnicalSupportDialogShow();

        /**
         * Will be called when technical support dialog is dismissed.
         */
        void onTechnicalSupportDialogDismiss();

    }

    /**
     * Interface which should be implemented by Presenter's holder.
     */
    public interface Screen {
        /**
         * @return Activity where presented view is attached.
         */
        Activity getActivity();
    }

    /**
     * Set by open and read by every callback to find the activity; it is never cleared.
     */
    private Screen screen;
    /**
     * Created in onStartZipping and dismissed by whichever zip result arrives; null until zipping
     * starts.
     */
    private ProgressDialog dialog;
    /**
     * Written in onSuccessZipping before the profile lookup, because onRetrieved reads it to build
     * the intent.
     */
    private String outputFileName;
    /**
     * Computed in open; onRetrieved appends the premium marker to it on each call.
     */
    private String emailSubjectSuffix;
    private DialogStateListener dialogStateListener;

    /**
     * Runs the zip once the permission is granted, keeping the check-ins given to open.
     */
    private class TechnicalSupportGrantedPermission implements IfGrantedThen {

        private List<ICheckIn> checkIns;

        public TechnicalSupportGrantedPermission(List<ICheckIn> checkIns) {
            this.checkIns = checkIns;
        }

        @Override
        public void run() {
            new LogsEmailSenderManager().compressCheckInDetailsFile(TechnicalSupportPresenter.this,
                    checkIns);
        }
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        // The show notification fires when zipping starts, but after a successful zip the matching
        // dismiss notification only comes here, once the profile arrives.
        if(dialogStateListener!= null){
            dialogStateListener.onTechnicalSupportDialogDismiss();
        }
        // Premium status comes from UserProfile.Companion, not from the profile argument.
        if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            emailSubjectSuffix += " - [A168]";
        }
        // The database export is asynchronous and its path becomes an extra attachment; the return
        // stops a second intent without it.
        if (hasLegacyDb()) {
            addDatabaseToLogsAndSendEmail(profile);
            return;
        }
        final Activity activity = screen.getActivity();
        // With no activity, the email is silently skipped.
        if (activity != null) {
            activity.startActivity(
                    LogsEmailSenderManager.createIntent(emailSubjectSuffix, profile, outputFileName));
        }
    }

    private boolean hasLegacyDb() {
        return AppContextProvider.getContext()
                .getDatabasePath("db_healthycloud.sqlite")
                .exists();
    }

    private void addDatabaseToLogsAndSendEmail(final UserProfile profile) {
        new Database("db_healthycloud.sqlite").exportDatabase(path -> {
            final Activity activity = screen.getActivity();
            if (activity != null) {
                activity.startActivity(
                        LogsEmailSenderManager.createIntent(emailSubjectSuffix, profile, outputFileName, path));
            }
        });
    }

    public void open(Screen screen, final List<ICheckIn> checkIns) {
        this.screen = screen;
        // For example, null or empty check-ins give "Reported problem", an oldest check-in without
        // an id gives "not_synced", and otherwise the suffix is that check-in's id.
        emailSubjectSuffix = getEmailSubjectSuffix(checkIns);
        final Activity activity = screen.getActivity();
        if (activity != null) {
            // On denial nothing happens, so no dialog or listener callback follows.
            PermissionsHandler.withContextOf(activity).tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                    Permissions.Preset.EXTERNAL_STORAGE
                            .behavingAsUsual()
                            .withRationale(
                                    R.string.permission_rationale_message_file_access_for_support,
                                    R.string.permission_rationale_title_file_access_for_support),
                    new TechnicalSupportGrantedPermission(checkIns),
                    IfNotGrantedThen.DO_NOTHING);
        }
    }

    public void setDialogStateListener(DialogStateListener dialogStateListener) {
        this.dialogStateListener = dialogStateListener;
    }

    private String getEmailSubjectSuffix(final List<ICheckIn> checkIns) {
        String suffix;
        if (checkIns == null || checkIns.isEmpty()) {
            suffix = "Reported problem";
        } else {
            ICheckIn oldestCheckIn = APIObjectUtils.getOldestCheckIn(checkIns);
            suffix = oldestCheckIn == null || oldestCheckIn.getId() == null ? "not_synced" : oldestCheckIn.getId();
        }
        return suffix;
    }

    @Override
    public void onStartZipping() {
        final Activity activity = screen.getActivity();
        // A gone or finishing activity cannot host a dialog, so the callback is dropped.
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }
        // The final true makes the dialog indeterminate, and setCancelable(false) keeps the user
        // from dismissing it while zipping runs.
        dialog = ProgressDialog.show(activity, activity.
                        getString(R.string.zip_attachments_for_email_working),
                activity.getString(R.string.zip_attachments_for_email_please_wait),
                true);
        dialog.setCancelable(false);
        dialog.show();
        if(dialogStateListener!= null){
            dialogStateListener.onTechnicalSupportDialogShow();
        }
    }

    @Override
    public void onErrorZipping(Exception ex) {
        final Activity activity = screen.getActivity();
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }
        // The toast text is a fixed English string rather than a resource.
        ToastUtils.makeErrorToast(activity, "Problem with sending email",
                Toast.LENGTH_SHORT).show();
        if (dialog != null) {
            dialog.dismiss();
        }
        if(dialogStateListener!= null){
            dialogStateListener.onTechnicalSupportDialogDismiss();
        }
    }

    @Override
    public void onSuccessZipping(String outPutFileName) {
        final Activity activity = screen.getActivity();
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // With no file name the dialog closes, but no email is sent and the listener gets no
        // dismiss call.
        if (outPutFileName == null)
            return;

        final File attachmentFile = new File(outPutFileName);

        // try chmod only if cannot read attachment file after creation
        if (!attachmentFile.setReadable(true, false)) {
            // setReadable with ownerOnly false requests read access for all users, and chmod 755
            // runs only when that call reports failure.
            try {
                Runtime.getRuntime().exec("chmod 755 " + outPutFileName);
            } catch (IOException e) {
                // A failed chmod is logged and toasted, yet the flow still continues to the
                // profile lookup.
                Log.e(LOG_TAG, "Could not change zip file permissions!", e);
                ToastUtils.makeErrorToast(activity,
                        "Problem with sending email", Toast.LENGTH_SHORT).show();
            }
        }
        this.outputFileName = outPutFileName;
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The result arrives in onRetrieved, which sends the email.
        userProfileRetriever.retrieveCurrentProfile();
    }
}
