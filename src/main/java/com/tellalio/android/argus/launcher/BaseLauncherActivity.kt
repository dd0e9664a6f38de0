/*
 * Decides where the app goes at launch: after an app-settings sync and a file-system migration, it
 * sends a logged-in user to MainActivity and anyone else to AuthenticationActivity, then finishes
 * itself. onCreate records the launch origin from the intent, builds the migration use case and
 * starts one Rx chain. That chain's success and error handlers both continue into the login check,
 * so a failed sync or migration never stops navigation. For a logged-in user the premium status is
 * calculated first, then the main screen opens and the profile is logged. Each subscription is
 * disposed through disposeOnDestroy.
 */
package com.tellalio.android.argus.launcher

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.logs.UserProfileLogger
import com.tellalio.android.argus.logs.UserProfileLoggerImpl
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.migrations.api30.files.Api30AppFileSystemMigrator
import com.tellalio.android.argus.migrations.api30.files.Api30MigrationUseCase
import com.tellalio.android.argus.onboarding.ArgusParameters
import com.tellalio.android.argus.settings.VersionRetriever
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import io.reactivex.Completable
import io.reactivex.CompletableSource

/**
 * Base Launcher Activity.
 * This activity helps us to manage where to navigate to: AuthenticationActivity or MainActivity.
 */
abstract class BaseLauncherActivity : BaseCommonActivity(), Loadable {

    private val educationLibraryService: EduLibService = EduLibServiceImpl()

    private lateinit var api30MigrationUseCase: Api30MigrationUseCase

    /**
     * Origin of the launch, read from the LAUNCHED_FROM extra in onCreate; it decides which
     * arguments launchAuthActivity() hands to the authentication screen.
     */
    protected var launchedFrom = DEFAULT_LAUNCHED_FROM_VALUE
    private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    private val userProfileLogger: UserProfileLogger = UserProfileLoggerImpl()

    /**
     * Subclasses supply the layout that onCreate inflates before any loading starts.
     */
    @get:LayoutRes
    abstract val layoutResId: Int

    override fun showLoading() {
        super.showLoading()
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    /**
     * Launch AuthenticationActivity
     *
     * @param showDialogParam           `true` if needs to show dialog
     * @param launchedFromParam         [.launchedFrom]
     */
    protected open fun launchAuthActivity(showDialogParam: Boolean?, launchedFromParam: String?) {
        // Overridable hook; the default passes the clear-task, new-task and no-animation
        // parameters along with the dialog flag and origin.
        AuthenticationActivity.start(
            this, showDialogParam, launchedFromParam, AuthenticationActivity.Params.CLEAR_TASK,
            AuthenticationActivity.Params.NEW_TASK, AuthenticationActivity.Params.NO_ANIMATION
        )
    }

    /**
     * Default behavior of {@link Activity#onCreate(Bundle)};
     * Reads the launch extras and starts the initial loading flow.
     *
     * @param savedInstanceState the previous saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiUtils.setupFullscreen(this)

        setContentView(layoutResId)

        val extras = intent.extras

        // The origin is overwritten only when the key is present; otherwise it keeps the default.
        if (extras != null && extras.containsKey(LAUNCHED_FROM)) {
            // A key holding null is stored as an empty string rather than null.
            launchedFrom = extras.getString(LAUNCHED_FROM) ?: ""
        }

        // Must run before loadSettingsAndStartInitialFlow, whose migration step reads this
        // lateinit field; the migrator comes from the overridable provider.
        api30MigrationUseCase = Api30MigrationUseCase(provideApi30AppFileSystemMigrator())

        loadSettingsAndStartInitialFlow()
    }

    /**
     * Open so a subclass can supply another migrator; called once in each onCreate.
     */
    open fun provideApi30AppFileSystemMigrator(): Api30AppFileSystemMigrator = Api30AppFileSystemMigrator()

    /**
     * Syncs the app settings and runs the file migration, then starts the initial login flow.
     */
    private fun loadSettingsAndStartInitialFlow() {
        // Sync app settings if needed, then run the Android 11 file migration.
        // Then if user is logged, calculate premium status.
        val initialSettingsSync = AZB
            .syncAppSettingsIfNeeded(VersionRetriever.getVersionCode())
            .flatMapCompletable { Completable.complete() }

        // flatMapCompletable discards the sync's emitted value, so only its success or failure
        // matters. andThen subscribes to the migration only after the sync completes. The
        // migration receives the downstream observer and must signal completion or error on it, or
        // the chain never finishes.
        val initialLoadingFlow = initialSettingsSync.andThen(
            CompletableSource { api30MigrationUseCase.migrate(it, this) }
        )

        // Runs the chain through the ioCompletable and withLoading helpers, with this activity as
        // the Loadable.
        initialLoadingFlow
            .ioCompletable()
            .withLoading(this)
            .subscribe({
                Log.d(LOG_TAG, "startInitialLoginFlow")
                startInitialLoginFlow()
            },{
                logOnError(it)
                // Errors from either the sync or the migration are only logged; the login flow
                // still starts, exactly as on success.
                startInitialLoginFlow()
            }).disposeOnDestroy()
    }

    private fun startInitialLoginFlow() {
        // The session check alone picks the branch: a logged-in user goes through the
        // premium-status calculation, anyone else goes straight to onUserNotLoggedIn.
        if (SessionController.isUserLoggedIn()) {
            // if user is logged in, we need to determine if it is premium or free.
            // So, first thing is to calculate user's premium status and then when ready
            // navigate to the MainActivity.
            val premiumStatusHandler = PremiumStatusHandler()
            val calculatePremiumStatus = premiumStatusHandler.checkAndSetUserStatus()
            // The callback receives either a status or an error; the status is unused and
            // navigation proceeds in both cases, so a failed calculation still opens the main
            // screen.
            calculatePremiumStatus
                .subscribe { userStatus, error ->
                    if (error != null) {
                        Log.e(error)
                    }
                    onPremiumStatusChecked()
                }
                .disposeOnDestroy()
        } else {
            onUserNotLoggedIn()
        }
    }

    private fun onPremiumStatusChecked() {
        onUserLoggedIn()
        logLoggedInUser()
    }

    private fun logLoggedInUser() =
        userProfileRepository.user
            .subscribe({ user ->
                userProfileLogger.logUserProfile(user)
                // The premium status is read from UserProfile itself rather than from the emitted
                // user.
                userProfileLogger.logUserPremiumStatus(UserProfile.premiumStatus)
            }, {
                logOnError(it)
            }).disposeOnDestroy()

    /**
     * Open for subclasses; the default opens the authentication screen and finishes the launcher.
     */
    open fun onUserNotLoggedIn() {
        launchAuthActivity()

        finish()
    }

    /**
     * Open for subclasses; after starting MainActivity it triggers an asynchronous goal refresh
     * from the user profile and finishes the launcher.
     */
    open fun onUserLoggedIn() {
        launchMainActivity()

        GoalCache.instance.updateGoalsFromUserProfileAsync()

        finish()
    }

    protected fun launchMainActivity() {
        MainActivity.start(this)
    }

    protected fun launchAuthActivity() {
        // mark onboarding as already launched.
        val argusParameters = ArgusParameters(this)

        val showDialog: Boolean?
        val launchedFrom: String?
        if (!this.launchedFrom.equals(DEFAULT_LAUNCHED_FROM_VALUE, ignoreCase = true)) {
            showDialog = true
            launchedFrom = null
        } else {
            showDialog = null
            launchedFrom = if (this.launchedFrom.isNotEmpty()) this.launchedFrom else null
        }

        launchAuthActivity(
            showDialog,
            launchedFrom
        )

        // The first-launch flag is cleared only after the authentication screen has been started.
        argusParameters.setIsFirstLaunch(false)
        finish()
    }

    companion object {

        /**
         * Intent extra key that callers use to pass the launch origin to this activity.
         */
        const val LAUNCHED_FROM = "LaunchedFrom"
        const val DEFAULT_LAUNCHED_FROM_VALUE = ""

        private const val LOG_TAG = "BaseLauncherActivity"
    }
}
