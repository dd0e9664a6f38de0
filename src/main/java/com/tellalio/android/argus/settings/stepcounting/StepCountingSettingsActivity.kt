/*
 * Shows the step-counting settings screen: it loads the user profile, builds the option fragments
 * once the profile arrives, reacts to option changes and manages the Google Fit connection.
 * onCreate picks a State from the launch intent and starts profile retrieval. onRetrieved creates
 * the SettingsHelper, binds the service through the state, fills the fragments and only then
 * registers this activity as their change listener. Option changes go to SettingsHelper first and
 * then to the state. Enabling Google Fit is a two-step chain: enableIntegration events, then
 * authorize on CONNECTED; failures reset the pedometer option to 0.
 */
package com.tellalio.android.argus.settings.stepcounting

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.tracking.steps.StepCounterService
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Every call that dereferences settingsHelper with !! relies on it being set, which happens only
 * between onRetrieved and onDestroy.
 */
class StepCountingSettingsActivity : DisposableActivity(), OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * Created in onCreate and read for isIntegrationEnabled when the step-counting option is
     * built, and for enableIntegration in activateGoogleFit.
     */
    private lateinit var googleFitService: GoogleFitService
    private lateinit var googleFitStepCounter: SensorsGoogleFitStepCounter
    /**
     * Chosen once in initState, either GoogleFitOnlyState or DefaultState. Every mode-dependent
     * step, such as binding, option building and reacting to toggles, is delegated to it.
     */
    private lateinit var state: State
    /**
     * Set to true only after state.bindService in onRetrieved, so onDestroy calls cleanUpService
     * only if binding actually happened, for example not when the screen closes before the profile
     * arrives.
     */
    var isBind = false
    /**
     * Set by option ids 32, 33 and 34 and read in onPause. It is never reset, so after the first
     * such change every later pause saves the profile again.
     */
    private var hasProfileChanges = false
    /**
     * Null until onRetrieved runs and cleared again in onDestroy.
     */
    var settingsHelper: SettingsHelper? = null
    private var userProfileRetriever: UserProfileRetriever? = null

    /**
     * initState must run before initProfileRetriever because onRetrieved calls state.bindService
     * and state.addStepCounterClientOption.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_counting_settings)
        googleFitService = GoogleFitServiceImpl()
        googleFitStepCounter = SensorsGoogleFitStepCounter()
        initState()
        initProfileRetriever()
        initSettingsPedometerOptionContainer()
        setupUi()
    }

    /**
     * INTERNET_FAILURE only shows a toast and leaves the pedometer option as it is. The four
     * failure events reset it to the default through onGoogleFitAuthorizationFailed, and any other
     * event is ignored.
     */
    private fun onGoogleFitConnectionEvent(googleFitConnectionEvent: GoogleFitConnectionEvent) {
        when (googleFitConnectionEvent) {
            GoogleFitConnectionEvent.CONNECTED -> authorizeGoogleFitClient()
            GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.AUTHORIZATION_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.DISCONNECTED -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.PLAY_SERVICES_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.INTERNET_FAILURE -> showOfflineError()
            else -> {
            }
        }
    }

    fun showOfflineError() {
        Toast.makeText(this, "Internet connection is required to make Google Fit connection", Toast.LENGTH_SHORT).show()
    }

    /**
     * Missing extras or a missing key both give false, so the activity falls back to DefaultState;
     * start() in the companion launches exactly this way.
     */
    private fun initState() {
        val extras = intent.extras
        val isOnlyGoogleFitOptionRequired = extras?.getBoolean(GOOGLE_FIT_ONLY_KEY, false) ?: false
        state = if (isOnlyGoogleFitOptionRequired) {
            GoogleFitOnlyState(this)
        } else {
            DefaultState(this)
        }
    }

    /**
     * The listener is attached before retrieveFromProfileRepository so the result reaches
     * onRetrieved. The returned subscription is disposed when the activity is destroyed.
     */
    private fun initProfileRetriever() {
        userProfileRetriever = UserProfileRetriever().also {
            it.setRetrieveListener(this)
            val disposable = it.retrieveFromProfileRepository()
            disposeOnDestroy(disposable)
        }
    }

    /**
     * Second step of the Google Fit chain, reached only on CONNECTED. Success shows a toast and
     * tells the state; any error resets the option the same way the connection failures do.
     */
    private fun authorizeGoogleFitClient() {
            val disposable = googleFitStepCounter.authorize(this)
                    .subscribe({
                        Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show()
                        state.onGoogleFitActivated()
                    }
                    ) { _: Throwable -> onGoogleFitAuthorizationFailed() }
        disposeOnDestroy(disposable)
    }

    /**
     * The !! requires the pedometer option fragment to be in the layout.
     */
    private fun onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.google_fit_error, Toast.LENGTH_LONG).show()
        val fragmentSettings = getFragmentById(R.id.fragment_settings_pedometer_option)!!
        selectDefaultOption(fragmentSettings)
    }

    /**
     * Writes 0 to option 52, which is not the value 1 that onOptionValueChanged treats as the
     * Google Fit client.
     */
    private fun selectDefaultOption(pedometerOptionsFragment: SettingsFragment) {
        pedometerOptionsFragment.setOptionValue(52, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is handled here: RESULT_OK connects again with the account the
        // chooser granted (which enables the integration, then activates Google Fit), and any
        // other result counts as a failed authorization.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                activateGoogleFit()
            } else {
                onGoogleFitAuthorizationFailed()
            }
        }
    }

    /**
     * Does nothing when the stride fragment is absent; otherwise settingsHelper must already be
     * set.
     */
    private fun addStrideOptions() {
        val fragment = getFragmentById(R.id.fragment_settings_stride_length)
        if (fragment != null) {
            settingsHelper!!.addStrideLengths(fragment)
        }
    }


    /**
     * The listener runs when the switch is pressed, before it flips. If the prompt preference is
     * on and the switch is currently checked, a confirm dialog decides; otherwise the switch
     * toggles directly. For example, with the prompt on, turning the option off asks first, but
     * turning it on toggles at once.
     */
    private fun addStepCountingOption() {
        val onOptionPressedListener: BeforeOptionCheckedListener? = BeforeOptionCheckedListener { stepCountingOption ->
                val isStepCountingPromptEnabled = SharedPreferencesHelper.isShowStepCountingPromptEnabled()
                val isStepCountingEnabled = stepCountingOption.isChecked
                if (isStepCountingPromptEnabled && isStepCountingEnabled) {
                    showConfirmTurnOffStepsDialog(stepCountingOption)
                } else {
                    stepCountingOption.toggle()
                }
        }
        val isStepCountingPromptEnabled = SharedPreferencesHelper.isShowStepCountingPromptEnabled()
        val shouldAllowToChangeStepCountingOption = isStepCountingPromptEnabled
        val fragment = getFragmentById(R.id.fragment_settings_step_counting)
        if (fragment != null) {
            // The listener is passed only while the prompt preference is on, otherwise null. The
            // initial state is forced to checked whenever Google Fit integration is enabled. For
            // example, with the integration on and the stored setting off, the switch still shows
            // checked.
            settingsHelper!!.addStepCounting(fragment, state.stepCountingOptionTitle, if (googleFitService.isIntegrationEnabled) true else StepSettingsHelper.isStepCountingEnabled(), if (shouldAllowToChangeStepCountingOption) onOptionPressedListener else null)
        }
    }

    /**
     * Mirrors addStepCountingOption for the notification switch. Whether the listener is attached
     * at all is decided here by the notification prompt preference.
     */
    private fun addStepCountingNotificationOption() {
        val onOptionPressedListener: BeforeOptionCheckedListener? = BeforeOptionCheckedListener { notificationOption ->
                val isStepCountingPromptEnabled = SharedPreferencesHelper.isShowStepCountingPromptEnabled()
                val isStepCountingEnabled = notificationOption.isChecked
                if (isStepCountingPromptEnabled && isStepCountingEnabled) {
                    showConfirmTurnOffNotificationDialog(notificationOption)
                } else {
                    notificationOption.toggle()
                }
        }

        val fragment = getFragmentById(R.id.fragment_settings_notification_option)
        val isShowNotificationPromptEnabled = SharedPreferencesHelper.isShowNotificationPromptEnabled()
        val shouldAllowToChangeStepCountingOption = isShowNotificationPromptEnabled
        if (fragment != null) {
            settingsHelper!!.addShowStepCountingNotification(fragment,
                    if (shouldAllowToChangeStepCountingOption) onOptionPressedListener else null)
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Confirm always toggles the switch,
     * and Cancel leaves it unchanged.
     */
    private fun showConfirmTurnOffNotificationDialog(notificationOption: SwitchCompat) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_step_notification_confirm_title))
                .setCancelable(false)
                .setView(R.layout.dialog_confirm_step_notification_body)
                .setPositiveButton(R.string.action_confirm) { dialog, _ ->
                    val dontShowAgainCheckBox = (dialog as Dialog).findViewById<AppCompatCheckBox>(R.id.settings_dont_show_message)
                    // With "don't show again" ticked, the preference is stored off and the
                    // switch's touch listener is removed before the toggle.
                    if (dontShowAgainCheckBox != null && dontShowAgainCheckBox.isChecked) {
                        SharedPreferencesHelper.setShowNotificationPromptEnabled(false)
                        clearOnTouchListener(notificationOption)
                    }
                    notificationOption.toggle()

                }.setNegativeButton(R.string.action_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.create()
        alertDialog.show()
        // Runs after show() because the custom body view of an AlertDialog is inflated only once
        // the dialog is created and shown; before that, findViewById returns null.
        setupTextOnClickAction(alertDialog)
    }

    /**
     * Same flow as the notification dialog, but with the step-counting title and body, and ticking
     * the box turns off the step-counting prompt preference instead.
     */
    private fun showConfirmTurnOffStepsDialog(stepCountingOption: SwitchCompat) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_step_counting_confirm_title))
                .setCancelable(false)
                .setView(R.layout.dialog_confirm_step_counting_body)
                .setPositiveButton(R.string.action_confirm) { dialog, _ ->
                    val dontShowAgainCheckBox = (dialog as Dialog).findViewById<AppCompatCheckBox>(R.id.settings_dont_show_message)
                    if (dontShowAgainCheckBox != null && dontShowAgainCheckBox.isChecked) {
                        turnOffStepCounterPrompt()
                        clearOnTouchListener(stepCountingOption)
                    }
                    stepCountingOption.toggle()

                }.setNegativeButton(R.string.action_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.create()
        alertDialog.show()
        setupTextOnClickAction(alertDialog)
    }

    /**
     * Lets a tap on the label toggle the checkbox. Both !! assume each dialog body layout contains
     * these two ids.
     */
    private fun setupTextOnClickAction(alertDialog: AlertDialog) {
        val dontShowAgainCheckBox = alertDialog.findViewById<AppCompatCheckBox>(R.id.settings_dont_show_message)
        val dontShowAgainTextLabel = alertDialog.findViewById<View>(R.id.settings_dont_show_message_text)
        dontShowAgainTextLabel!!.setOnClickListener { dontShowAgainCheckBox!!.toggle() }
    }

    private fun clearOnTouchListener(stepCountingOption: SwitchCompat) {
        stepCountingOption.setOnTouchListener(null)
    }

    private fun turnOffStepCounterPrompt() {
        SharedPreferencesHelper.setShowStepCountingPromptEnabled(false)
    }

    /**
     * While the container is visible, a tap on it shows the warning dialog instead of reaching
     * what lies below. toggleSelectClientOptionEnabled controls that visibility, and the elevation
     * raises the container's drawing order.
     */
    private fun initSettingsPedometerOptionContainer() {
        val clientOptionLayout = findViewById<FrameLayout>(R.id.settings_pedometer_option_container)
        clientOptionLayout.setOnClickListener {showWarningMessageStepCountingIsOff()}
        ViewCompat.setElevation(
                findViewById<FrameLayout>(R.id.settings_pedometer_option_container), 10f)
    }

    /**
     * The view switcher starts on child 0 until onUserLoadingFinished switches to child 1, with
     * 300 ms fades between them.
     */
    private fun setupUi() {
        val tintDrawableHelper = TintDrawableHelper(this)
        setSupportActionBar(findViewById(R.id.toolbar_main))
        val toolbarTitleView = findViewById<XMLTypefaceTextView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title)
        tintDrawableHelper.setupToolbarBackgroundFromTheme(findViewById<Toolbar>(R.id.toolbar_main))
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this)
        val backArrowDrawable = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_main)
        toolbar.navigationIcon = backArrowDrawable
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val viewSwitcherProgressBar = findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings)
        viewSwitcherProgressBar.displayedChild = 0

        val fadeInAnimation: Animation = AlphaAnimation(0f, 1f)
        val fadeOutAnimation: Animation = AlphaAnimation(1f, 0f)
        fadeInAnimation.duration = 300L
        fadeOutAnimation.duration = 300L
        findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings)
                .inAnimation = fadeInAnimation
        findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings)
                .outAnimation = fadeOutAnimation
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)
        ColorUtils.setToolbarTextAndIconColors(findViewById<ViewGroup>(R.id.toolbar_main)
                , ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color))
        // Runs last, so its colorPrimary background and white text and icons replace the toolbar
        // colors set earlier in this method.
        setToolBarBackgroundTheme(tintDrawableHelper, findViewById(R.id.toolbar_main))
    }

     private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper,
                                   toolbar: Toolbar) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        ColorUtils.setToolbarTextAndIconColors(
                toolbar,
                ContextCompat.getColor(this, R.color.white)
        )
    }

    /**
     * Returns null when no fragment has the id. A fragment of another type throws
     * ClassCastException.
     */
    fun getFragmentById(fragmentId: Int): SettingsFragment? {
        return supportFragmentManager.findFragmentById(fragmentId) as SettingsFragment?
    }

    /**
     * Detaches this listener from all four option fragments and releases the bound service only if
     * onRetrieved bound it.
     */
    override fun onDestroy() {
        super.onDestroy()
        setOnOptionValueChangeListenerToFragments(null)
        if (isBind) {
            state.cleanUpService()
            isBind = false
        }
        userProfileRetriever = null
        settingsHelper = null
    }

    private fun setOnOptionValueChangeListenerToFragments(
            valueChangeListener: OptionsFragment.OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_stride_length, valueChangeListener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_step_counting, valueChangeListener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_pedometer_option, valueChangeListener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_notification_option, valueChangeListener)
    }

    /**
     * Fragments missing from the layout are skipped through the nullable cast and the safe call.
     */
    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int, valueChangeListener: OptionsFragment.OnOptionValueChangeListener?) {
        val optionsFragment = supportFragmentManager
                .findFragmentById(optionFragmentId) as OptionsFragment?
        optionsFragment?.setOnOptionValueChangeListener(valueChangeListener)
    }

    /**
     * hasProfileChanges becomes true only through onOptionValueChanged, which is registered after
     * settingsHelper is set, so the !! holds here.
     */
    override fun onPause() {
        super.onPause()
        if (hasProfileChanges) {
            val userProfile = settingsHelper!!.userProfile
            TestProfileRepositoryImpl.updateUser(userProfile)
        }
    }

    /**
     * SettingsHelper sees each change before the activity's own side effects. Ids 32, 33 and 34
     * mark the profile as changed, and 32 also refreshes the stride lengths. Ids 50 and 51 pass
     * the new Boolean to the state.
     */
    override fun onOptionValueChanged(fragment: OptionsFragment,
                                      optionId: Int, from: Any, to: Any) {
        settingsHelper!!.onOptionValueChanged(fragment, optionId, from, to)
        when (optionId) {
            33, 34 -> {
                hasProfileChanges = true
            }
            32 -> {
                updateStrideLengths()
                hasProfileChanges = true
            }
            50 -> {
                run { state.onStepCountingToggled(to as Boolean) }
            }
            52 -> {
                // The identity check returns early when the same value object is reported. For
                // example, a change from 0 to 1 continues and reaches the state as true.
                if (from === to) {
                    return
                }
                run {
                    // value 1 selects the Google Fit step counter client
                    val isStepCounterFitSelected = (to as Int) == 1
                    Log.d(LOG_TAG, "option changed, from:$from to: $to")
                    state.handleStepCounterChange(isStepCounterFitSelected)
                }
            }
            51 -> {
                run {
                    Log.d(LOG_TAG, "notification option changed, from:$from to: $to")
                    state.handleShowNotificationChange(to as Boolean)
                }
            }
        }
    }

    /**
     * Returns whatever SettingsHelper decides about handling the URI.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment,
                                        optionId: Int, launchUri: Uri): Boolean {
        return settingsHelper!!.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * Does nothing when the stride fragment is absent.
     */
    private fun updateStrideLengths() {
        val fragment = getFragmentById(R.id.fragment_settings_stride_length)
        if (fragment != null) {
            settingsHelper!!.updateStridesLength(fragment)
        }
    }

    /**
     * Builds every option first, shows the content child of the view switcher, and only then
     * registers this activity as the change listener. The notification option is added only when
     * the state asks for it.
     */
    fun onUserLoadingFinished() {
        addStepCountingOption()
        addStrideOptions()
        state.addStepCounterClientOption()
        if (state.shouldAddStepCountingNotificationOption) {
            addStepCountingNotificationOption()
        }
        updateStrideLengths()
        val viewSwitcher = findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings)
        viewSwitcher.displayedChild = 1
        setOnOptionValueChangeListenerToFragments(this)
    }

    /**
     * Results that arrive after the activity is finishing or gone are dropped, so nothing is bound
     * then. Otherwise the helper is created before bindService and before the options are built,
     * because both depend on it.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        settingsHelper = SettingsHelper(userProfile, this)
        state.bindService()
        isBind = true
        updateStrideLengths()
        onUserLoadingFinished()
    }

    /**
     * Returns false while the profile has not loaded, because settingsHelper is still null then.
     */
    fun isGoogleFitClientOptionSelected(): Boolean {
        val fragment = getFragmentById(R.id.fragment_settings_pedometer_option)
        return settingsHelper != null && settingsHelper!!.isGoogleFitClientOptionSelected(fragment)
    }

    /**
     * The fragment lookup only guards against a missing pedometer option. Passing true hides the
     * blocking container (GONE), and passing false shows it, so the warning dialog answers taps.
     */
    fun toggleSelectClientOptionEnabled(enabled: Boolean) {
        val fragment = getFragmentById(R.id.fragment_settings_pedometer_option) ?: return
        val clientOptionLayout = findViewById<FrameLayout>(R.id.settings_pedometer_option_container)
        val visibility = if (enabled) View.GONE else View.VISIBLE
        clientOptionLayout.visibility = visibility
    }

    /**
     * Starts the step counter service with false as its second argument.
     */
    fun startStepCounterService() {
        StepCounterService.startStepCounter(this, false)
    }

    /**
     * Skipped when the activity is finishing or gone, so the dialog is never attached to a dead
     * window.
     */
    private fun showWarningMessageStepCountingIsOff() {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.activity_settings_step_client_disabled_title)
                .setMessage(R.string.activity_settings_step_client_message)
                .setPositiveButton(R.string.action_ok) { dialog, _ -> dialog.dismiss() }
                .create()
        alertDialog.show()
    }

    /**
     * First step of the Google Fit chain: every event from enableIntegration goes to
     * onGoogleFitConnectionEvent. A stream error is logged and resets the option.
     */
    fun activateGoogleFit() {
        val disposable = googleFitService.enableIntegration(this).subscribe({ event ->
            onGoogleFitConnectionEvent(event)
        }, { error ->
            Log.e(LOG_TAG, error)
            onGoogleFitAuthorizationFailed()
        })
        disposeOnDestroy(disposable)
    }

    /**
     * Clears the stored Google Fit preference before telling the state, so the state sees the
     * updated preference.
     */
    fun deactivateGoogleFit() {
        SharedPreferencesHelper.setUseGoogleFit(false)
        state.onGoogleFitDeactivated()
    }

    companion object {
        const val GOOGLE_FIT_ONLY_KEY = "GOOGLE_FIT_ONLY_KEY"
        const val LOG_TAG = "StepCountingSettings"
        /**
         * Launches without GOOGLE_FIT_ONLY_KEY, so initState picks DefaultState.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, StepCountingSettingsActivity::class.java))
        }
    }
}
