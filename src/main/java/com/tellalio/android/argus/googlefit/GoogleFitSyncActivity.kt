/*
 * Hosts an onboarding screen that offers to connect Google Fit, with subclasses supplying the next
 * screen through syncCompletionIntent. The sync button asks GoogleFitService to enable
 * integration; a CONNECTED event then has SensorsGoogleFitStepCounter authorize. A successful
 * authorization broadcasts the step-counting change and stores the use-Google-Fit preference. An
 * OK result from the account chooser sets finishAfterAuthorization, so the authorization outcome,
 * success or failure, then opens the completion screen and closes this one. Skip logs the value 0
 * and leaves immediately, sync logs 1, and every RxJava subscription is handed to
 * disposeOnDestroy.
 */
package com.tellalio.android.argus.googlefit

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

import io.reactivex.disposables.Disposable

/**
 * Abstract so that each subclass decides where the user goes after syncing or skipping.
 */
abstract class GoogleFitSyncActivity : DisposableActivity() {
    /**
     * Assigned in onCreate; because it is public and lateinit, reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleFitService: GoogleFitService
    private lateinit var stepCounter: SensorsGoogleFitStepCounter

    /**
     * Set only by an OK account-chooser result. While it is false, a finished authorization leaves
     * the user on this screen.
     */
    private var finishAfterAuthorization = false

    private val rawCaloriesColor = R.color.calories_color
    /**
     * Resolved on every read, since ContextCompat needs this activity as the context.
     */
    private val caloriesColor: Int
        get() {
            return ContextCompat.getColor(this, rawCaloriesColor)
        }

    /**
     * Created on first use, which is the onboarding event logged during onCreate.
     */
    private val appEventsLogger: AppEventsLogger by lazy {
        AppEventsLogger.newLogger(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // build flavor "GB" compared against the CM variant
        if (!"GB".equals("CM", ignoreCase = true)) {
            UiUtils.setupFullscreen(this)
        }
        setContentView(R.layout.activity_googlefit_sync)

        // Both collaborators are created here, before any click handler can reach them.
        stepCounter = SensorsGoogleFitStepCounter()
        googleFitService = GoogleFitServiceImpl()

        initBackArrow()
        logOnboardingGoogleFit()
        // This is the same literal comparison as above, which as written is false. So the else
        // branch runs, applying the white background, and the status bar color is not changed
        // here.
        if ("GB".equals("CM", ignoreCase = true)) {
            val bottomlayout = findViewById<LinearLayout>(R.id.bottomlayout)
            UiUtils.changeDrawableBackground(bottomlayout, this, rawCaloriesColor)
            ColorUtils.setStatusBarColor(this, caloriesColor, caloriesColor)
            val mainMenuToolBar = findViewById<FillingView>(R.id.main_menu_toolbars)
            mainMenuToolBar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.calories_color
                )
            )
        } else {
            val bottomlayout = findViewById<LinearLayout>(R.id.bottomlayout)
            UiUtils.changeDrawableBackground(bottomlayout, this, R.color.white)
        }


        // The app name is formatted into the description string.
        findViewById<XMLTypefaceTextView>(R.id.googleFitText).setText(
            getString(
                R.string.google_fit_text,
                getString(R.string.app_name)
            )
        )

        val syncButton = findViewById<XMLTypefaceTextView>(R.id.syncGoogleFit)
        // Starts enabling integration and logs the value 1. The screen stays open unless the
        // account chooser later sets finishAfterAuthorization.
        syncButton.setOnClickListener {
            handleStepCounterChange()
            logOnboardingGfitConnected(SYNC_CLICKED_LOG_VALUE)
        }

        val skipButton = findViewById<XMLTypefaceTextView>(R.id.skip)
        // Logs the value 0, opens the completion screen and finishes without touching Google Fit.
        skipButton.setOnClickListener {
            logOnboardingGfitConnected(SYNC_SKIPPED_LOG_VALUE)
            navigateToSyncCompletionActivity()
            finish()
        }
    }

    abstract val syncCompletionIntent: Intent

    private fun logOnboardingGfitConnected(synch: Int) {
        val params = Bundle()
        params.putInt(SYNCH_LOG_KEY, synch)

        appEventsLogger.logEvent(AA_ONBOARDING_GFIT_CONNECTED_LOG_EVENT_NAME, params)
    }

    private fun logOnboardingGoogleFit() {
        appEventsLogger.logEvent(AA_ONBOARDING_GFIT_LOG_EVENT_NAME)
    }

    private fun handleStepCounterChange() {
        // Errors from enableIntegration are logged and end in the same error toast as a failed
        // connection event.
        val disposable: Disposable =
            googleFitService.enableIntegration(this).subscribe(
                { googleFitConnectionEvent: GoogleFitConnectionEvent? ->
                    this.onGoogleFitConnectionEvent(
                        googleFitConnectionEvent!!
                    )
                },
                { e: Throwable? ->
                    Log.e(TAG, e)
                    this.onGoogleFitAuthorizationFailed()
                })

        disposeOnDestroy(disposable)
    }

    private fun onGoogleFitConnectionEvent(googleFitConnectionEvent: GoogleFitConnectionEvent) {
        // Only CONNECTED moves on to authorization. Each listed failure shows the error toast, and
        // any other event is ignored.
        when (googleFitConnectionEvent) {
            GoogleFitConnectionEvent.AUTHORIZATION_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.CONNECTED -> authorizeGoogleFitClient()
            GoogleFitConnectionEvent.DISCONNECTED -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.INTERNET_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.PLAY_SERVICES_FAILURE -> onGoogleFitAuthorizationFailed()
            else -> {}
        }
    }

    private fun onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.google_fit_error, Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the account-chooser request code is acted on; every other result goes only to the
        // super call above.
        when (requestCode) {
            // On OK, authorization starts, and once it reports back the completion screen opens
            // and this one finishes. Any other result only shows the error toast and keeps the
            // user here.
            GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION -> if (resultCode == RESULT_OK) {
                finishAfterAuthorization = true
                authorizeGoogleFitClient()
            } else {
                onGoogleFitAuthorizationFailed()
            }
        }
    }

    private fun navigateToSyncCompletionActivity() {
        val intent = syncCompletionIntent
        startActivity(intent)
    }

    /**
     * Both authorization outcomes call this, so a user who returned OK from the chooser leaves the
     * screen even when authorization fails.
     */
    private fun finishIfAuthorizationAwaited() {
        if (finishAfterAuthorization) {
            navigateToSyncCompletionActivity()
            finish()
        }
    }

    /**
     * On success, the toast, broadcast and preference write happen in that order before the finish
     * check. Failure shows only the error toast.
     */
    private fun authorizeGoogleFitClient() {
        val disposable = stepCounter.authorize(this)
            .subscribe(
                {
                    Toast.makeText(
                        this@GoogleFitSyncActivity,
                        "Google Fit connected!",
                        Toast.LENGTH_LONG
                    ).show()
                    sendEnableGoogleFitBroadcast()
                    SharedPreferencesHelper.setUseGoogleFit(true)
                    finishIfAuthorizationAwaited()
                },
                { throwable: Throwable? ->
                    this.onGoogleFitAuthorizationFailed()
                    finishIfAuthorizationAwaited()
                })

        disposeOnDestroy(disposable)
    }

    private fun sendEnableGoogleFitBroadcast() {
        // Broadcasts the step-counting-method-changed action with the boolean extra googleFit set
        // to true.
        val intent =
            Intent("com.tellalio.android.argus.service_step_counting_method_changed")
        intent.putExtra("googleFit", true)
        sendBroadcast(intent)
    }

    private fun initBackArrow() {
        // The arrow is an icon-font glyph looked up by name; tapping it finishes without logging
        // either the sync or the skip value.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).apply {
            text =
                MaterialDesignIconMap.getInstance().get("arrow_left").toString()
            setOnClickListener {
                finish()
            }
        }
    }

    companion object {
        private val TAG: String = GoogleFitSyncActivity::class.java.name
        private const val AA_ONBOARDING_GFIT_LOG_EVENT_NAME = "AA_onboarding_gfit"
        private const val AA_ONBOARDING_GFIT_CONNECTED_LOG_EVENT_NAME =
            "AA_onboarding_gfit_connected"
        /**
         * Key carrying 1 for sync or 0 for skip with the connected event.
         */
        private const val SYNCH_LOG_KEY = "synch"
        private const val SYNC_CLICKED_LOG_VALUE = 1
        private const val SYNC_SKIPPED_LOG_VALUE = 0
    }
}
