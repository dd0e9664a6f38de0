/*
 * Drives the legacy database upload: once write storage permission is granted it starts an upload,
 * then polls the migration status every two seconds. When the import code is zero it opens the
 * main screen. An in-progress flag on the detector prevents a second upload and sends the flow
 * straight to polling. Failures show the retry view and a toast. detachView nulls the activity and
 * swaps in a null view, so later callbacks stop rescheduling and touch no destroyed screen.
 */
package com.tellalio.android.argus.migration

import android.app.Activity
import android.os.Handler
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.onboarding.LegacyAppDetector
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler

class UploadDatabasePresenter @JvmOverloads constructor(
    private var view: UploadDatabaseContract.View,
    activity: Activity,
    private val detector: LegacyAppDetector = LegacyAppDetector(activity.applicationContext),
    private val api: API = API.getInstance(),
    private val provider: SessionProvider = SessionProvider()
) : UploadDatabaseContract.Presenter {

    private var activity: Activity? = activity

    override fun onViewReady() {
        view.showLoading()
        // If the permission is refused, only the retry view is shown; onRetry then calls
        // uploadLegacyData directly without asking again.
        PermissionsHandler.withContextOf(activity!!)
            .tryToObtain(
                Permission.WRITE_STORAGE,
                { uploadLegacyData() },
                {
                    view.showRetryView()
                }
            )
    }

    private fun uploadLegacyData() {
        if (detector.isDbUploadInProgress) {
            checkMigrationStatus()
            return
        }

        // The flag is set before the call, so a retry or a new presenter that starts while the
        // upload runs polls instead of uploading twice; both callbacks clear it.
        detector.setDbUploadInProgress(true)

        val request = UploadDatabaseRequest(provider.provide())

        api.asyncCallRequest(
            request,
            object : API.OnAPIAsyncResponse<String> {
                override fun onAPIRequestSuccess(request: APIRequest<String>, response: String?) {
                    detector.onUpgradeSuccess()
                    detector.setDbUploadInProgress(false)
                    if (activity != null) {
                        checkMigrationStatus()
                    }
                }

                override fun onAPIRequestFailure(request: APIRequest<String>, exception: APIException) {
                    detector.setDbUploadInProgress(false)
                    view.showRetryView()
                    onError(exception)
                }
            })
    }

    private fun onError(exception: APIException?) {
        exception?.let {
            view.showError(it.message)
        }
    }

    companion object {
        /**
         * This is the pause between status polls, in milliseconds.
         */
        private const val CHECK_DELAY_MS = 2000L
    }

    private fun checkMigrationStatus() {
        api.asyncCallRequest(MonitorMigrationStatusRequest(provider.provide()),
            object : API.OnAPIAsyncResponse<MigrationStatus> {
                override fun onAPIRequestSuccess(request: APIRequest<MigrationStatus>, response: MigrationStatus?) {
                    // Only code 0 counts as done; a null response or null status gives false and
                    // schedules another poll.
                    val isSuccess = response?.status?.importStatusCode == 0
                    if (isSuccess) {
                        view.navigateToMain()
                    } else {
                        postponeMigrationStatusCheck()
                    }
                }

                override fun onAPIRequestFailure(request: APIRequest<MigrationStatus>, exception: APIException) {
                    view.showRetryView()
                    onError(exception)
                }
            })
    }

    private fun postponeMigrationStatusCheck() {
        // This is skipped once detached, which ends the polling loop; Handler() binds to the
        // calling thread's Looper.
        if (activity != null) Handler().postDelayed(
            {
                checkMigrationStatus()
            },
            CHECK_DELAY_MS
        )
    }

    override fun detachView() {
        activity = null
        view = UploadDatabaseContract.View.NULL
    }

    override fun onRetry() {
        view.showLoading()
        uploadLegacyData()
    }

    /**
     * Skipping leaves the detector flags untouched and goes straight to the main screen.
     */
    override fun onSkip() {
        view.navigateToMain()
    }
}
