/*
 * Runs the settings screen: a profile header, rows that open sub-settings screens, a sign-out
 * confirmation and a technical-support sheet. A user fetch in onCreate or a profile-change event
 * reaches showUser, which creates the shared SettingsHelper. If a session is logged in, it binds
 * CheckInsSyncService, and the connection callback updates the weight, calls build() and swaps the
 * progress switcher to content; otherwise it calls defaultBuild() and swaps at once. onResume
 * fetches the user again and rebuilds, and onPause unbinds the service and writes the profile back
 * unless sign-out cleared shouldUpdateUser. Subclasses can replace build, defaultBuild,
 * createSettingsHelper and the two sub-settings intent factories.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.rate.KnowledgeBaseActivity
import com.tellalio.android.argus.rate.SuggestionActivity
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Open so that variants can override the build steps and intent factories. It is also the callback
 * target for option fragments, the technical-support presenter and premium-status changes.
 */
open class GeneralSettingsActivity : ProviderCodeSetUpActivity(), OptionsFragment.OnOptionValueChangeListener, TechnicalSupportPresenter.Screen, TechnicalSupportPresenter.DialogStateListener, PremiumStatusHandler.PremiumWatcher {
    /**
     * Found in onCreate from the layout; its header views are shown, hidden and wired throughout
     * the class.
     */
    private lateinit var userProfileFragment: UserProfileFragment

    /**
     * Reassigned on every showUser call and on every onResume fetch, so it always wraps the most
     * recently loaded profile. Paths that can run before the first load check isInitialized first.
     */
    protected lateinit var settingsHelper: SettingsHelper

    /**
     * Looked up lazily through the activity's view tree on first use; showUser hands both fields
     * to settingsHelper, and back navigation copies their text into the profile.
     */
    protected val fullNameEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_user_full_name) }
    protected val quoteEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_user_quote) }
    /**
     * Child 0 is shown while the profile loads and child 1 once the rows are built; the switch
     * fades over 300 ms, set at the end of onCreate.
     */
    private val mProgressSettingsSwitcher: ViewSwitcher by lazy { findViewById<ViewSwitcher>(com.cyvoria.glucosebuddyfree.R.id.view_switcher_progress_settings) }

    /**
     * Cleared only when sign-out is confirmed, so the following onPause does not write the profile
     * back.
     */
    var shouldUpdateUser = true
    /**
     * Null when the layout has no support row; its tag holds a Boolean enabled flag toggled around
     * the support dialog.
     */
    private var technicalSupport: View? = null

    /**
     * Non-null only from a successful connection until onPause, which uses it to decide whether to
     * unbind.
     */
    private var checkInsSyncServiceBinder: CheckInsSyncServiceBinder? = null
    /**
     * Holds the bindService result, so onDestroy can still unbind a binding that was requested but
     * never connected before onPause.
     */
    private var isSyncServiceBound = false
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // A connection that arrives after the activity is gone or finishing is ignored and
            // leaves the binder null.
            if (ContextUtils.isGoneOrFinishing(this@GeneralSettingsActivity)) return
            Log.d(LOG_TAG, "Service connected")
            checkInsSyncServiceBinder = service as CheckInsSyncServiceBinder?
            if (this@GeneralSettingsActivity::settingsHelper.isInitialized) {
                // The weight is taken from the service before build() adds the rows, so the
                // personal section is built with the updated weight.
                settingsHelper.updateProfileWeight(checkInsSyncServiceBinder!!.service)
                build()
                mProgressSettingsSwitcher.displayedChild = 1
            }
        }

        // Only logs; the stored binder and bound flag are left as they are.
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(LOG_TAG, "Service disconnected")
        }
    }

    /**
     * Called only while registered, which is from onResume until onPause.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        refreshViews(PremiumStatus.isPremium(data))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Keeps the progress view visible until showUser or the service connection builds the
        // settings rows.
        mProgressSettingsSwitcher.displayedChild = 0

        shouldUpdateUser = true

        // The non-null cast throws if the layout has no fragment with this id or it is another
        // type.
        userProfileFragment = supportFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment

        val helper = TintDrawableHelper(this)

        // Starts the asynchronous user load; the views below are set up before any result can be
        // shown.
        setupUserSubscription()

        // Step counting, calorie burn and calories rows are enabled, while sleep time and heart
        // rate pass enabled=false and are hidden.
        setupStepCountingView(helper)
        setupCalorieBurnView(helper)
        setupCaloriesView(helper)
        setupSleepTimeView(helper)
        setupHeartRateView(helper)

        setupSignOutView()
        setupTechnicalSupportView()
        updateViewsVisibility()

        // One drawable instance is assigned as the background of both header edit texts.
        var editTextBackground = helper.getControlDrawable(null, null, null,
                R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha)
        userProfileFragment.fullNameEditText.background = editTextBackground
        userProfileFragment.quoteEditText.background = editTextBackground

        val toolbarTitle = findViewById<TextView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title)
        val toolbar = findViewById<Toolbar>(com.cyvoria.glucosebuddyfree.R.id.toolbar)
        val changeBackgroundButton = findViewById<Button>(R.id.button_change_background)
        val containerBackgroundPicture = findViewById<View>(R.id.container_user_background_picture)
        // Avatar taps open the photo dialog with type 1 and background taps with type 2;
        // onActivityResult uses these numbers to pick the profile field.
        userProfileFragment.userIconImageView.setOnClickListener { onUserAvatarClick() }
        changeBackgroundButton?.background = helper.getControlDrawable(null,
                ContextCompat.getColor(this, R.color.user_profile_change_background_color), null,
                R.drawable.button_mtrl_am_alpha)
        userProfileFragment.userBackgroundImageView.setOnClickListener { onUserBackgroundChangeClick() }
        containerBackgroundPicture.setOnClickListener { onUserBackgroundChangeClick() }
        toolbarTitle.setText(R.string.activity_title_settings)
        setSupportActionBar(toolbar)
        val toolbarTextColor = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        val navIcon = helper.getControlDrawable(toolbarTextColor, toolbarTextColor, null,
                R.drawable.abc_ic_ab_back_material)
        toolbar.navigationIcon = navIcon
        // Hides the keyboard and copies the typed name and quote into the profile, as
        // onBackPressed does, so onPause saves them.
        toolbar.setNavigationOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            if (::settingsHelper.isInitialized) {
                settingsHelper.userProfile.name = fullNameEditText.text.toString()
                settingsHelper.userProfile.about = quoteEditText.text.toString()
            }
            onBackPressed()
        }

        VersionPresenter.setVersion(findViewById(R.id.text_view_version))
        val tellalioLogo = findViewById<ImageView>(R.id.image_view_tellalio_logo)
        val secretSettingsOpener = SecretSettingsOpener(tellalioLogo)
        secretSettingsOpener.enable()

        // Registers this activity on the personal, units and advanced option fragments; onDestroy
        // registers null on the same three.
        setOnOptionValueChangeListenerToFragments(this)

        // 300 ms fade-in and fade-out used when the switcher changes between progress and content.
        val appearAnimation = AlphaAnimation(0.0f, 1.0f)
        val disappearAnimation = AlphaAnimation(1.0f, 0.0f)
        appearAnimation.duration = 300
        disappearAnimation.duration = 300
        mProgressSettingsSwitcher.inAnimation = appearAnimation
        mProgressSettingsSwitcher.outAnimation = disappearAnimation

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
    }

    /**
     * Copies the edit-text values into the loaded profile before leaving, so the updateUser call
     * in onPause carries the edits.
     */
    override fun onBackPressed() {
        if (::settingsHelper.isInitialized) {
            settingsHelper.userProfile.name = fullNameEditText.text.toString()
            settingsHelper.userProfile.about = quoteEditText.text.toString()
        }
        super.onBackPressed()
    }

    /**
     * Leaves only the friends/following view visible among these header parts; the name edit texts
     * are shown later by showUser.
     */
    private fun updateViewsVisibility() {
        userProfileFragment.friendsFollowingView.visibility = View.VISIBLE
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.viewProfile.visibility = View.GONE
        userProfileFragment.arrowIcon.visibility = View.GONE
        userProfileFragment.userName.visibility = View.GONE
        userProfileFragment.premiumLayout.visibility = View.GONE
    }

    /**
     * Only the premium badge depends on the status; basic and premium layouts are hidden in both
     * cases.
     */
    private fun refreshViews(premium: Boolean) {
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.premiumLayout.visibility = View.GONE
        userProfileFragment.premiumBadge.setVisibility(if (premium) View.VISIBLE else View.GONE)
    }

    /**
     * Two subscriptions feed showUser: a one-shot user fetch and a stream of profile changes. A
     * failed fetch is only logged and shows nothing.
     */
    private fun setupUserSubscription() {
        val disposable = TestProfileRepositoryImpl.getUser()
                .subscribe { user, throwable ->
                    if (throwable != null) {
                        Log.e(LOG_TAG, "Failed to fetch user")
                        return@subscribe
                    }
                    showUser(user)

                    // Publishes the profile as the logged-in one after the header and helper are
                    // set up.
                    UserProfileManager.setLoggedUserProfile(user)
                }
        disposeOnDestroy(disposable)

        // Before any helper exists, every change is shown. After that, only a profile unequal to
        // the helper's is shown, so re-emitting the current profile does not recreate the helper
        // or rebind the service.
        val disposable1 = TestProfileRepositoryImpl.userProfileChanges()
                .subscribe({ userProfile ->
                    if (!::settingsHelper.isInitialized) {
                        UserProfileManager.setLoggedUserProfile(userProfile)
                        showUser(userProfile)
                        return@subscribe
                    }
                    val user = settingsHelper.userProfile
                    if (user != userProfile) {
                        UserProfileManager.setLoggedUserProfile(userProfile)
                        showUser(userProfile)
                    }
                }, logOnError)
        disposeOnDestroy(disposable1)
    }

    private fun setupTechnicalSupportView() {
        // Absent in some layouts, in which case no support behaviour is attached.
        technicalSupport = findViewById(R.id.action_technical_support)
        if (technicalSupport == null)
            return
        setTechnicalSupportEnabled(true)
        // A new bottom-sheet dialog is inflated on each tap; its child views are looked up only
        // after setContentView, so the lookups find them.
        technicalSupport!!.setOnClickListener {
            val technicalSupportDialog = layoutInflater.inflate(R.layout.custom_dialog_technical_support, null)
            val dialog = Dialog(this@GeneralSettingsActivity, R.style.MaterialDialogSheet)
            dialog.setContentView(technicalSupportDialog)
            dialog.setCancelable(true)
            // A full-width sheet anchored to the bottom.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.show()

            val knowledgeBaseIcon = dialog.findViewById<CenteredCustomFontView>(R.id.knowledgeBaseIcon)
            val suggestionIcon = dialog.findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.suggestionIcon)
            val reportBugIcon = dialog.findViewById<CenteredCustomFontView>(R.id.reportBugIcon)
            val cancelIcon = dialog.findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.cancelIcon)

            // Each icon label is a glyph string fetched from ArgusIconMap by its key.
            knowledgeBaseIcon.text = ArgusIconMap.getInstance().get("knowledge_base")
            suggestionIcon.text = ArgusIconMap.getInstance().get("technical_suggestion")
            reportBugIcon.text = ArgusIconMap.getInstance().get("report_bug")
            cancelIcon.text = ArgusIconMap.getInstance().get("cancel")

            val knowledgeBase = dialog.findViewById<View>(R.id.knowledgeBase)
            val giveSuggestion = dialog.findViewById<View>(R.id.giveSuggestion)
            val reportBug = dialog.findViewById<View>(R.id.reportBug)
            val dialogButtonCancel = dialog.findViewById<View>(R.id.dialogButtonCancel)

            // Each action starts its screen and then dismisses the sheet; cancel only dismisses
            // it.
            knowledgeBase.setOnClickListener { v ->
                startActivity(Intent(this@GeneralSettingsActivity, KnowledgeBaseActivity::class.java))
                dialog.dismiss()
            }
            giveSuggestion.setOnClickListener { v ->
                startActivity(Intent(this@GeneralSettingsActivity, SuggestionActivity::class.java))
                dialog.dismiss()
            }
            // Report bug opens TechnicalSupportPresenter with this activity as its dialog
            // listener, so its show and dismiss events clear and restore the support row's tag.
            reportBug.setOnClickListener { v ->
                val presenter = TechnicalSupportPresenter()
                presenter.setDialogStateListener(this@GeneralSettingsActivity)
                presenter.open(this@GeneralSettingsActivity, null)
                dialog.dismiss()
            }
            dialogButtonCancel.setOnClickListener { v -> dialog.dismiss() }
        }
    }

    private fun setupSignOutView() {
        val signOutView = findViewById<View>(R.id.action_sign_out)
        if (signOutView != null) {
            // The URI is built at tap time, so it reflects the session current when the user taps.
            signOutView.setOnClickListener { v ->
                val session = SessionController.getDefaultSession()

                // Select URI to start sign-out process.
                val signOutUri = if (session != null)
                    // With a session the id goes in a userid query parameter, e.g. URI_SIGN_OUT
                    // plus ?userid=<id>; without one the bare URI is used.
                    DeepLinkUtils.URI_SIGN_OUT.buildUpon().appendQueryParameter("userid", session.userId).build()
                else
                    DeepLinkUtils.URI_SIGN_OUT

                showSignOutDialog(v, signOutUri)
            }
        }
    }

    /**
     * Nothing changes until the positive button is pressed.
     */
    private fun showSignOutDialog(v: View, signOutUri: Uri) {
        val alert = AlertDialog.Builder(v.context)
        alert.setTitle(R.string.dialog_sign_out_title)
        alert.setMessage(R.string.dialog_sign_out_message)
        alert.setPositiveButton(R.string.action_sign_out) { dialog, whichButton ->
            val settings = getSharedPreferences(CALORIES_WEIGHT_INFO, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putString(LAST_ACTIVITY, "")
            editor.apply()

            // Cleared before the deep link starts, because launching it pauses this activity and
            // onPause would otherwise save the profile.
            shouldUpdateUser = false
            ParseDeepLinkActivity.launchDeepLinkActivity(this@GeneralSettingsActivity, signOutUri)
        }

        alert.setNegativeButton(R.string.action_cancel) { dialog, whichButton ->
            // Show sign out dialog no more, and do nothing.
        }

        val dialog = alert.create()
        dialog.show()
    }

    /**
     * Passes enabled=false, so the row is hidden and the click action is never attached.
     */
    private fun setupHeartRateView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_setup_heart_rate,
                R.id.image_button_go_to_heart_rate, Runnable {
            startActivityForResult(Intent(this@GeneralSettingsActivity, InstantHeartRateSettingsActivity::class.java), ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
        }, tintDrawableHelper, false)
    }

    private fun setupSleepTimeView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_setup_sleepTime,
                R.id.image_button_go_to_sleep_time, Runnable {
            startActivityForResult(Intent(this@GeneralSettingsActivity, SleepTimeSettingsActivity::class.java), ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
        }, tintDrawableHelper, false)
    }

    private fun setupCaloriesView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_setup_calories,
                R.id.img_go_to_calories, Runnable {
            startActivityForResult(Intent(this@GeneralSettingsActivity, CaloriesSettingsActivity::class.java), ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
        }, tintDrawableHelper)
    }

    /**
     * Overload for subclasses that always enables the row.
     */
    protected fun setupOptionView(layoutRes: Int, goDrawableRes: Int, onClickAction: Runnable, tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(layoutRes, goDrawableRes, onClickAction, tintDrawableHelper, true)
    }

    private fun setupStepCountingView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_setup_step_counting, R.id.img_go_to_step_counting, Runnable {
            val intent = createStepCountingActivityIntent(StepCountingSettingsActivity::class.java)
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
        }, tintDrawableHelper)
    }

    private fun setupCalorieBurnView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_calorie_burn_setup,
                R.id.img_go_to_calorie_burn,
                Runnable {
                    val intent = createCalorieBurnSetupActivityIntent(CaloriesSettingsActivity::class.java)
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
                }, tintDrawableHelper)
    }

    /**
     * Hook for subclasses to change the step-counting intent; the base version only names the
     * target class.
     */
    protected open fun createStepCountingActivityIntent(activityToOpen: Class<StepCountingSettingsActivity>): Intent {
        return Intent(this, activityToOpen)
    }

    /**
     * Same hook for the calorie-burn row; the base version only names the target class.
     */
    protected open fun createCalorieBurnSetupActivityIntent(activityToOpen: Class<CaloriesSettingsActivity>): Intent {
        return Intent(this, activityToOpen)
    }

    /**
     * A layout without the row id makes this a no-op. Enabled rows become visible, clickable and
     * get a tinted go-to arrow if that button exists; disabled rows are set to GONE with no
     * listener.
     */
    private fun setupOptionView(layoutRes: Int, goDrawableRes: Int, onClickAction: Runnable, tintDrawableHelper: TintDrawableHelper, enabled: Boolean) {
        val optionView = findViewById<View>(layoutRes)
        if (optionView == null) return

        if (enabled) {
            optionView.visibility = View.VISIBLE
            optionView.setOnClickListener { onClickAction.run() }
            val goToButton = optionView.findViewById<ImageButton>(goDrawableRes)
            goToButton?.setImageDrawable(tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha))
        } else {
            optionView.visibility = View.GONE
        }
    }

    /**
     * Every result goes to the profile fragment first; the settingsHelper picker handling runs
     * only once a profile is loaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(LOG_TAG, "onActivityResult")

        userProfileFragment.onActivityResult(requestCode, resultCode, data)

        if (::settingsHelper.isInitialized) {
            settingsHelper.onActivityResult(activity, requestCode, resultCode, data, object : DefaultCallback() {
                override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
                    if (imageFile != null) {
                        // The picked file is stored as a file URI string on the profile, then the
                        // whole profile is pushed through updateUser.
                        val imageUri = Uri.fromFile(imageFile)
                        val imageUriString = imageUri.toString()

                        // 1 is the avatar picker, 2 the background picker
                        when (type) {
                            1 -> settingsHelper.userProfile.picture = imageUriString
                            2 -> settingsHelper.userProfile.background = imageUriString
                        }
                        TestProfileRepositoryImpl.updateUser(settingsHelper.userProfile)
                    }
                }

                // Picker failures are only logged; the profile is not changed.
                override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource, type: Int) {
                    Log.e(LOG_TAG, e.toString())
                }
            })
        }
    }

    /**
     * Each resume, including a return from any sub-settings screen, fetches the user again,
     * replaces settingsHelper and calls build() so the rows show the latest values. This path does
     * not bind the sync service or change the switcher.
     */
    override fun onResume() {
        super.onResume()
        setTechnicalSupportEnabled(true)
        PremiumStatusHandler.addPremiumObserver(this)

        val disposable = TestProfileRepositoryImpl.getUser()
                .subscribe { user, throwable ->
                    if (throwable != null) {
                        Log.e(LOG_TAG, "Failed to fetch user")
                        return@subscribe
                    }

                    settingsHelper = createSettingsHelper(user)
                    UserProfileManager.setLoggedUserProfile(user)

                    build()
                }
        disposeOnDestroy(disposable)
    }

    /**
     * Keeps the picture path in the saved state so it survives recreation of the activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("IMAGE_PATH", PictureProvider.mCurrentPhotoPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getString returns null if no value was saved under the key.
        PictureProvider.mCurrentPhotoPath = savedInstanceState.getString("IMAGE_PATH")
    }

    /**
     * Detaches the option listeners, then unbinds only if a binding requested in showUser is still
     * recorded.
     */
    override fun onDestroy() {
        setOnOptionValueChangeListenerToFragments(null)
        if (isSyncServiceBound) {
            unbindService(mServiceConnection)
            isSyncServiceBound = false
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Unbinds only after a connection has arrived. A binding that never connected keeps
        // isSyncServiceBound true, so onDestroy unbinds it.
        if (checkInsSyncServiceBinder != null) {
            unbindService(mServiceConnection)
            checkInsSyncServiceBinder = null
            isSyncServiceBound = false
        }

        // With a loaded profile and no pending sign-out, the profile, including edits copied in on
        // back navigation, is saved and logged as CleverTap events.
        if (::settingsHelper.isInitialized) {
            if (shouldUpdateUser) {
                TestProfileRepositoryImpl.updateUser(settingsHelper.userProfile, true)
                CleverTapEventsLogger().logCleverTapUserProfileEvents(settingsHelper.userProfile)
            }
        }
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    /**
     * Full width, fixed height and the settings horizontal padding. findViewById returns the first
     * view with this id in the hierarchy, so each call affects that first match.
     */
    private fun setLayoutPlacement(id: Int, heightValue: Int) {
        val layout = findViewById<View>(id)
        layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightValue)
        layout.setPadding(resources.getDimensionPixelOffset(R.dimen.settings_view_dimen), 0, resources.getDimensionPixelOffset(R.dimen.settings_view_dimen), 0)
    }

    /**
     * Adds rows fragment by fragment, each skipped if its fragment is missing. Every placement
     * call comes right after a row is added, so the container it resizes already exists.
     */
    protected open fun build() {
        val fragmentSettingPersonal = getFragmentById(R.id.fragment_settings_personal)
        val viewHeight = resources.getDimensionPixelOffset(R.dimen.calorie_cell_height)
        if (fragmentSettingPersonal != null) {
            settingsHelper.addEditableFullName(fragmentSettingPersonal)
            settingsHelper.addEmail(fragmentSettingPersonal)
            settingsHelper.addWeight(fragmentSettingPersonal)
            settingsHelper.addHeight(fragmentSettingPersonal)
            setLayoutPlacement(R.id.options_container_id, viewHeight)
            settingsHelper.addBirthDay(fragmentSettingPersonal)
            setLayoutPlacement(R.id.option_datetime_container_id, viewHeight)
            settingsHelper.addGender(fragmentSettingPersonal)
        }

        val fragmentSettingsAdvanced = getFragmentById(R.id.fragment_settings_advanced)
        if (fragmentSettingsAdvanced != null) {
            settingsHelper.addSaveToPhotoGallery(fragmentSettingsAdvanced)
            setLayoutPlacement(R.id.option_switch_container_id, viewHeight)
            settingsHelper.addLocationClientType(fragmentSettingsAdvanced)
            setLayoutPlacement(R.id.option_spinner_container_id, viewHeight)
        }

        val fragmentSettingsUnits = getFragmentById(R.id.fragment_settings_units)
        if (fragmentSettingsUnits != null) {
            if ("GB".equals("GB", ignoreCase = true)) {
                settingsHelper.addGBUnits(fragmentSettingsUnits)
                setLayoutViewPlacement(R.id.option_spinner_container_id, viewHeight)
            }

            settingsHelper.addUnits(fragmentSettingsUnits)
            setLayoutViewPlacement(R.id.option_spinner_container_id, viewHeight)
        }
    }

    /**
     * Unlike setLayoutPlacement, only right padding is applied, using the setup span dimension.
     */
    private fun setLayoutViewPlacement(id: Int, heightValue: Int) {
        val layout = findViewById<View>(id)
        layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightValue)
        layout.setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.setup_span_dimen_right), 0)
    }

    /**
     * Returns null when no fragment has the id; a fragment of another type makes the cast throw.
     */
    protected fun getFragmentById(fragmentId: Int): SettingsFragment? {
        return supportFragmentManager.findFragmentById(fragmentId) as SettingsFragment?
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int, listener: OptionsFragment.OnOptionValueChangeListener?) {
        val fragment = supportFragmentManager.findFragmentById(optionFragmentId)
                as OptionsFragment?
        fragment?.setOnOptionValueChangeListener(listener)
    }

    /**
     * Passing null detaches all three fragments, as done in onDestroy.
     */
    private fun setOnOptionValueChangeListenerToFragments(listener: OptionsFragment.OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_units, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_advanced, listener)
    }

    /**
     * Every change goes to settingsHelper first. For the units option, 0 maps to IMPERIAL and
     * anything else, including null, to METRIC. For example, from=1 to=0 gives METRIC then
     * IMPERIAL and rebuilds, while from=1 to=2 gives METRIC twice and does not.
     */
    override fun onOptionValueChanged(fragment: OptionsFragment, optionId: Int, from: Any?, to: Any?) {
        if (::settingsHelper.isInitialized) {
            settingsHelper.onOptionValueChanged(fragment, optionId, from, to)
            // 16 is the units option
            if (optionId == 16) {
                val nextUnits = if (to != null && (to as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
                val prevUnits = if (from != null && (from as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
                if (nextUnits != prevUnits) {
                    rebuildUnits()
                }
            }
        }
    }

    /**
     * Returns whatever settingsHelper decides about handling the URI.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return settingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * The 1 passed here is the type that onActivityResult writes into the profile picture.
     */
    private fun onUserAvatarClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar)
        settingsHelper.showTakePhotoDialog(this, title, 1)
    }

    /**
     * The 2 passed here is the type that onActivityResult writes into the profile background.
     */
    private fun onUserBackgroundChangeClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_background)
        settingsHelper.showTakePhotoDialog(this, title, 2)
    }

    /**
     * Adds the weight and height rows to the personal fragment again after a units change; other
     * rows are left as they are.
     */
    private fun rebuildUnits() {
        val unitsPersonalFragment = getFragmentById(R.id.fragment_settings_personal)
        if (unitsPersonalFragment != null) {
            settingsHelper.addWeight(unitsPersonalFragment)
            settingsHelper.addHeight(unitsPersonalFragment)
        }
    }

    /**
     * Does nothing when the layout has no support row.
     */
    private fun setTechnicalSupportEnabled(enabled: Boolean) {
        if (technicalSupport != null) {
            technicalSupport!!.tag = enabled
        }
    }

    /**
     * Supplies the presenter with this activity as its host.
     */
    override fun getActivity(): Activity {
        return this
    }

    override fun onTechnicalSupportDialogShow() {
        setTechnicalSupportEnabled(false)
    }

    override fun onTechnicalSupportDialogDismiss() {
        setTechnicalSupportEnabled(true)
    }

    /**
     * Ignored once the activity is gone or finishing. A logged-in session defers building to the
     * service connection; otherwise it runs defaultBuild and shows content straight away.
     */
    open fun showUser(profile: UserProfile) {
        Log.d(LOG_TAG, "onRetrieved")
        if (ContextUtils.isGoneOrFinishing(this)) return

        settingsHelper = createSettingsHelper(profile)
        if (SessionController.isUserLoggedIn()) {
            // Binds to the sync service so the profile weight gets updated once connected
            val checkInsSyncServiceIntent = Intent(this, CheckInsSyncService::class.java)
            // Auto-create, above-client and important flags are combined; the returned flag
            // decides later unbinding in onDestroy.
            isSyncServiceBound = bindService(checkInsSyncServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT)
        } else {
            // The base defaultBuild is empty, so without an override the switcher shows content
            // with no rows built here.
            defaultBuild()
            mProgressSettingsSwitcher.displayedChild = 1
        }

        // The helper gets the activity-level edit-text fields, the same ones read back on
        // navigation.
        settingsHelper.userFullNameEditText = fullNameEditText
        settingsHelper.userQuoteEditText = quoteEditText

        userProfileFragment.userName.visibility = View.GONE

        userProfileFragment.fullNameEditText.visibility = View.VISIBLE
        userProfileFragment.quoteEditText.visibility = View.VISIBLE

        // A null name or about leaves the edit text's current text unchanged.
        if (profile.name != null) {
            userProfileFragment.fullNameEditText.setText(profile.name.toString())
        }
        if (profile.about != null) {
            userProfileFragment.quoteEditText.setText(profile.about.toString())
        }
    }

    /**
     * Factory hook called by showUser and onResume each time a profile arrives.
     */
    protected open fun createSettingsHelper(user: UserProfile): SettingsHelper {
        return SettingsHelper(user, this)
    }

    /**
     * Empty default used for logged-out users; subclasses can add rows here.
     */
    protected open fun defaultBuild() {

    }

    companion object {
        private const val LOG_TAG = "GeneralSettingsActivity"

        // SharedPrefs
        private const val CALORIES_WEIGHT_INFO = "Calories_Weight"
        private const val LAST_ACTIVITY = "lastActivity"

        /**
         * One request code is shared by every sub-settings screen opened from this activity.
         */
        private const val ACTIVITY_REQUEST_CODE_SUB_SETTINGS = 1335
        @JvmStatic
        val EXTRA_USER_PROFILE_TO_EDIT = "SettingsActivity:UserProfile"
        @JvmStatic
        val SHOW_TECHNICAL_SUPPORT = "show_technical_support"

        @JvmStatic
        val SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed"
    }
}
