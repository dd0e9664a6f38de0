/*
 * Drives the resync screen as a two-stage flow: upload the legacy database, then poll the server
 * until migration reports done. onSyncStarted guards against a running upload and missing storage
 * permission, and uploadLegacyData sends the upload. Its success hands off to
 * checkMigrationStatus, which reschedules itself until the status code is 0. syncInProgress spans
 * both stages and decides in onExitScreen whether leaving needs a warning; userActive, cleared by
 * detachView, ends the polling loop.
 */
package com.tellalio.android.argus.migration.resync_settings;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionProvider;
import com.tellalio.android.argus.migration.MigrationStatus;
import com.tellalio.android.argus.migration.MonitorMigrationStatusRequest;
import com.tellalio.android.argus.migration.UploadDatabaseRequest;
import com.tellalio.android.argus.onboarding.LegacyAppDetector;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;

public class ResyncPresenter implements ResyncContract.Presenter {

    /**
     * Poll interval after a non-final status; failed status requests wait 10000 ms instead.
     */
    private static final int CHECK_DELAY_MS = 1000;

    private ResyncContract.View view;
    private Activity context;

    private final API api;
    private SessionProvider sessionProvider;
    private LegacyAppDetector detector;

    /**
     * Set false only by detachView; the next scheduled status check then stops rescheduling.
     */
    private boolean userActive = true;
    /**
     * True from the start of an upload until the upload fails or migration completes.
     */
    private boolean syncInProgress = false;

    public ResyncPresenter(ResyncContract.View view, Activity context) {
        this(view, context, API.getInstance(), new LegacyAppDetector(AppContextProvider.getContext()), new SessionProvider());
    }

    public ResyncPresenter(ResyncContract.View view, Activity context, API api, LegacyAppDetector detector, SessionProvider sessionProvider) {
        this.view = view;
        this.context = context;
        this.api = api;
        this.detector = detector;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public void onViewReady() {
        view.showProgressVisible(false);
        view.showButtonVisible(true);
        view.setStatus(R.string.resync_status_idle, false);
        view.setFinishButtonVisible(false);
    }

    @Override
    public void detachView() {
        view = ResyncContract.View.NULL;
        context = null;
        userActive = false;
    }

    @Override
    public void onSyncStarted() {
        // The upload flag is kept through the detector, so a repeated tap while an upload runs
        // returns here without sending a second request.
        if (detector.isDbUploadInProgress())
            return;
        // Ask for storage access first; the sync restarts once it is granted
        if (!PermissionsHandler.withContextOf(context).hasPermissionAlready(Permission.READ_STORAGE)) {
            PermissionsHandler.withContextOf(context).tryToObtain(Permission.READ_STORAGE,
                    () -> onSyncStarted(),
                    () -> ToastUtils.makeInfoToast(context, "Please enable Storage Permission to sync data", Toast.LENGTH_SHORT));
            return;
        }
        // Set before the request so a back press during the upload shows the warning instead of
        // closing.
        syncInProgress = true;
        uploadLegacyData();
    }

    @Override
    public void onExitScreen() {
        if (syncInProgress) {
            view.showInProgressWarning();
        } else {
            view.finish();
        }
    }

    private void uploadLegacyData() {
        view.showButtonVisible(false);
        view.showProgressVisible(true);

        view.setStatus(R.string.resync_status_uploading, false);

        detector.setDbUploadInProgress(true);
        UploadDatabaseRequest request = new UploadDatabaseRequest(sessionProvider.provide());
        api.asyncCallRequest(request, new API.OnAPIAsyncResponse<String>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<String> aRequest, String result) {
                // On success the upload flag is cleared and polling starts; a failure instead
                // restores the resync button with a failure status so the user can retry.
                detector.onUpgradeSuccess();
                detector.setDbUploadInProgress(false);
                checkMigrationStatus();
            }

            @Override
            public void onAPIRequestFailure(APIRequest<String> aRequest, APIException exception) {
                detector.setDbUploadInProgress(false);
                view.showButtonVisible(true);
                view.showProgressVisible(false);
                Log.e(exception);
                view.setStatus(R.string.resync_status_upload_failed, false);
                syncInProgress = false;
            }
        });
    }

    public void checkMigrationStatus() {
        // Checked on every poll, so a destroyed screen stops the loop at its next tick; a request
        // already in flight still returns, but into the no-op view.
        if (!userActive) {
            return;
        }

        view.setStatus(R.string.resync_status_migrating, false);

        MonitorMigrationStatusRequest request = new MonitorMigrationStatusRequest(sessionProvider.provide());
        api.asyncCallRequest(request, new API.OnAPIAsyncResponse<MigrationStatus>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<MigrationStatus> aRequest, MigrationStatus result) {
                // Only a non-null result with importStatusCode 0 counts as done; any other code
                // re-polls after CHECK_DELAY_MS, so codes 2, 2, 0 give three requests about a
                // second apart.
                if (result != null && result.status.importStatusCode == 0) {
                    view.setStatus(R.string.resync_status_migration_completed, true);
                    view.showProgressVisible(false);
                    view.setFinishButtonVisible(true);
                    syncInProgress = false;
                } else {
                    postponeMigrationStatusCheck();
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<MigrationStatus> aRequest, APIException exception) {
                // A failed status request waits 10 seconds instead of 1, but polling continues
                // until success or detach.
                postponeMigrationStatusCheck(10000);
            }
        });
    }

    private void postponeMigrationStatusCheck(long delay) {
        // new Handler() uses the calling thread's Looper, so this must run on a thread that has
        // one; the posted check stays queued after detach and is stopped by the userActive test.
        new Handler().postDelayed(() -> checkMigrationStatus(), delay);
    }

    private void postponeMigrationStatusCheck() {
        postponeMigrationStatusCheck(CHECK_DELAY_MS);
    }
}
