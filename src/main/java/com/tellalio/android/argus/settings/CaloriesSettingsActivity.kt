/*
 * Shows and edits the calorie-related profile settings (weight, units, height, birthday, gender,
 * body type) and saves a daily calorie budget from them. Setup runs in a fixed order: onCreate
 * starts the profile retrieval, onRetrieved creates the SettingsHelper and binds
 * CheckInsSyncService, and onServiceConnected refreshes the weight, builds the option rows and
 * swaps the progress view for the settings. Each option change is passed to the helper and
 * recomputes the accuracy text, which also decides whether the Done action is visible. While the
 * activity is resumed it also listens to the TestProfileRepositoryImpl user stream, and each
 * profile emitted there replaces the helper.
 */
package com.tellalio.android.argus.settings

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.authentication.UserProfileRetriever.UserRetrieveListener
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView

class CaloriesSettingsActivity : DisposableActivity(), OnOptionValueChangeListener,
    UserRetrieveListener {
    /**
     * Shows the accuracy percentage that updateCaloriesAccuracy writes; it is cleared in
     * onDestroy.
     */
    private var mCaloriesAccuracyTextView: TextView? = null
    /**
     * Holds the profile being edited; it stays null until onRetrieved or the resumed user stream
     * sets it, so every `!!` use below depends on one of those having run.
     */
    private var mSettingsHelper: SettingsHelper? = null
    /**
     * The toolbar Done action; it stays invisible until the accuracy check passes, and clicking it
     * saves the profile and budget.
     */
    private var mDoneActionView: CenteredCustomFontView? = null
    private var mProgressSettingsSwitcher: ViewSwitcher? = null
    /**
     * Set only when the sync service connects; onResume uses a non-null value to know it can
     * refresh the weight from the service.
     */
    private var mCheckInsSyncServiceBinder: CheckInsSyncServiceBinder? = null
    /**
     * Restored from the saved state under SAVED_INSTANCE_USES_DEFAULT_PROFILE and defaults to
     * false.
     */
    private var mUsesDefaultProfile = false
    /**
     * Disposes the onResume subscription; onPause invokes it and then clears it, so the next
     * onResume starts a fresh subscription.
     */
    private var mDisposeProfileSubscription: (() -> Unit)? = null
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a connection that was
     * actually bound.
     */
    private var mServiceBound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calories_settings)
        mUsesDefaultProfile =
            savedInstanceState != null && savedInstanceState.getBoolean(
                SAVED_INSTANCE_USES_DEFAULT_PROFILE,
                false
            )
        retrieveUserProfile()
        // Must run before setToolBarView, because setToolBarBackgroundTheme dereferences
        // mDoneActionView with `!!`, which would throw if the field were still unassigned.
        saveCalorieSettings()
        mCaloriesAccuracyTextView =
            findViewById<TextView>(R.id.text_view_calories_accuracy) as TextView?
        updateCaloriesAccuracy()
        setOnOptionValueChangeListenerToFragments(this)
        mProgressSettingsSwitcher =
            findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.view_switcher_progress_settings) as ViewSwitcher
        (mProgressSettingsSwitcher as ViewSwitcher).setDisplayedChild(0)
        // Both animations last 300 ms, so the switch cross-fades: the incoming child fades in
        // while the outgoing one fades out.
        val startAnimation = AlphaAnimation(0.0f, 1.0f)
        val endAnimation = AlphaAnimation(1.0f, 0.0f)
        startAnimation.duration = 300
        endAnimation.duration = 300
        (mProgressSettingsSwitcher as ViewSwitcher).setInAnimation(startAnimation)
        (mProgressSettingsSwitcher as ViewSwitcher).setOutAnimation(endAnimation)
        setToolBarView()
    }

    private fun setToolBarView() {
        val tintDrawableHelper = TintDrawableHelper(this)
        val tvTitle = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title) as TextView
        val toolbar = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_main) as Toolbar
        tvTitle.setText(R.string.activity_title_calories_settings)
        setSupportActionBar(toolbar)
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this)
        toolbar.setNavigationIcon(tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material))
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The status bar and toolbar colours set here are overridden afterwards by
        // setToolBarBackgroundTheme.
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)
        ColorUtils.setToolbarTextAndIconColors(
            toolbar,
            ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        )
        setToolBarBackgroundTheme(tintDrawableHelper, toolbar)
    }

    private fun retrieveUserProfile() {
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        val retrieveDisposable = retriever.retrieveFromProfileRepository()
        // Tying the retrieval to the activity's lifetime stops a late result from reaching
        // onRetrieved after the activity is destroyed.
        disposeOnDestroy(retrieveDisposable)
    }

    private fun saveCalorieSettings() {
        // The click handler is registered only when the toolbar_done view exists.
        mDoneActionView = findViewById<View>(R.id.toolbar_done) as CenteredCustomFontView?
        if (mDoneActionView != null) {
            (mDoneActionView as CenteredCustomFontView).visibility = View.INVISIBLE
            (mDoneActionView as CenteredCustomFontView).setOnClickListener {
                // Saving first writes the helper's profile to TestProfileRepositoryImpl. It then
                // computes the daily calories from that profile and the helper, stores them as the
                // budget, and closes the screen.
                val profile = if (mSettingsHelper != null) mSettingsHelper!!.userProfile else null
                TestProfileRepositoryImpl.updateUser(profile!!)
                val budgetCalories =
                    CaloriesManager.getDailyCalories(this@CaloriesSettingsActivity, profile, mSettingsHelper)
                CaloriesManager.setBudgetCalorie(budgetCalories, mSettingsHelper!!.userProfile)
                finish()
            }
        }
    }

    private fun setToolBarBackgroundTheme(
        tintDrawableHelper: TintDrawableHelper,
        toolbar: Toolbar
    ) {
        // Applies the colorPrimary background with white text and icons, and also colours the Done
        // action white.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        ColorUtils.setToolbarTextAndIconColors(
            toolbar,
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        mDoneActionView!!.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs when no helper exists; it does not otherwise handle the result.
        if (mSettingsHelper == null) {
            com.tellalio.android.argus.utils.Log.d(
                "CaloriesSettingsActivity",
                "SettingsHelper cannot be null at this point!"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the service has not connected yet, so the refresh is skipped and
        // onServiceConnected does that work instead. On later resumes the weight is read from the
        // service again and the weight row is rebuilt.
        if (mCheckInsSyncServiceBinder != null) {
            mSettingsHelper!!.updateProfileWeight(mCheckInsSyncServiceBinder!!.service)
            val weightFragment = supportFragmentManager.findFragmentById(
                R.id.fragment_settings_setup_calories
            ) as SettingsFragment?
            if (weightFragment != null) {
                mSettingsHelper!!.addWeight(weightFragment)
            }
        }

        val user = TestProfileRepositoryImpl.user
        // Each profile emitted replaces the helper and redraws weight and height; the subscription
        // lives until onPause.
        val disposable = user.subscribe(
            { userProfile: UserProfile ->
                mSettingsHelper = SettingsHelper(userProfile, this@CaloriesSettingsActivity)
                rebuildUnits()
            },
            logOnError
        )
        disposeOnDestroy(disposable)
        mDisposeProfileSubscription = { disposable.dispose() }
    }

    override fun onPause() {
        // Ends the repository subscription while paused, so profile emissions stop replacing the
        // helper and rebuilding rows in the background.
        mDisposeProfileSubscription?.invoke()
        mDisposeProfileSubscription = null
        super.onPause()
    }

    /**
     * Adds the option rows in order: weight, units, height, birthday, gender, then body type.
     * After each add it resizes the matching container to calorie_burn_cell_height, so every row
     * has the same height.
     */
    protected fun build() {
        val mainFragment = supportFragmentManager.findFragmentById(
            R.id.fragment_settings_setup_calories
        ) as SettingsFragment?
        if (mainFragment != null) {
            mSettingsHelper!!.addWeight(mainFragment)
            val calorieBurnCellHeight =
                resources.getDimensionPixelOffset(R.dimen.calorie_burn_cell_height)
            mSettingsHelper!!.addUnits(mainFragment)
            setLayoutViewPlacement(
                R.id.option_spinner_container_id,
                calorieBurnCellHeight
            )
            mSettingsHelper!!.addHeight(mainFragment)
            setLayoutPlacement(R.id.options_container_id, calorieBurnCellHeight)
            mSettingsHelper!!.addBirthDay(mainFragment)
            setLayoutPlacement(
                R.id.option_datetime_container_id,
                calorieBurnCellHeight
            )
            mSettingsHelper!!.addGender(mainFragment)
            setGenderLayoutPlacement(
                R.id.option_radio_container_id,
                calorieBurnCellHeight
            )
            mSettingsHelper!!.addBodyType(mainFragment)
            setLayoutViewPlacement(
                R.id.option_spinner_container_id,
                calorieBurnCellHeight
            )
        }
    }

    /**
     * Gives the row full width and the given height, with the span dimension as left padding only.
     */
    private fun setLayoutViewPlacement(viewId: Int, height: Int) {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height
        )
        val view = findViewById<View>(viewId)
        view.layoutParams = layoutParams
        view.setPadding(
            resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
            0,
            0,
            0
        )
    }

    /**
     * Same as setLayoutViewPlacement, but pads both the left and right sides with the span
     * dimension.
     */
    private fun setLayoutPlacement(viewId: Int, height: Int) {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height
        )
        val view = findViewById<View>(viewId)
        view.layoutParams = layoutParams
        view.setPadding(
            resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
            0,
            resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
            0
        )
    }

    /**
     * Adds left and right margins of the span dimension on top of the padding that setViewPadding
     * applies, so the gender radio row is inset further than the other rows.
     */
    private fun setGenderLayoutPlacement(viewId: Int, height: Int) {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height
        )
        layoutParams.setMargins(
            resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
            0,
            resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
            0
        )
        setViewPadding(viewId, layoutParams)
    }

    private fun setViewPadding(viewId: Int, layoutParams: LinearLayout.LayoutParams) {
        val view = findViewById<View>(viewId)
        view.layoutParams = layoutParams
        view.setPadding(
            resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
            0,
            resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
            0
        )
    }

    /**
     * Replaces the last "%s" in the format string with the rounded percentage, so the format must
     * contain "%s" for the replace range to be valid. For example, an accuracy of 0.756 gives
     * Math.round(75.6) = 76, which is shown as "76%".
     */
    protected fun updateCaloriesAccuracy() {
        val profile = if (mSettingsHelper != null) mSettingsHelper!!.userProfile else null
        val caloriesAccuracy = profile?.calculateCaloriesAccuracy() ?: 0f
        if (mCaloriesAccuracyTextView != null) {
            val caloriesAccuracyFormatString =
                getText(R.string.activity_calories_settings_calories_accuracy_format)
            val caloriesAccuracyPercentPlaceholderLastIndex =
                caloriesAccuracyFormatString.toString().lastIndexOf("%s")
            val caloriesAccuracyWithPercentPlaceholder =
                SpannableStringBuilder(caloriesAccuracyFormatString)
            caloriesAccuracyWithPercentPlaceholder.replace(
                caloriesAccuracyPercentPlaceholderLastIndex,
                caloriesAccuracyPercentPlaceholderLastIndex + 2,
                Math.round(caloriesAccuracy * 100).toString() + "%"
            )
            mCaloriesAccuracyTextView!!.setText(caloriesAccuracyWithPercentPlaceholder)
        }
        // The Done action is shown only when UserProfile judges the setup complete for this
        // accuracy, so it cannot be used to save an incomplete profile.
        if (mDoneActionView != null) {
            mDoneActionView!!.visibility =
                if (UserProfile.isCaloriesSetupCompleteForAccuracy(caloriesAccuracy)) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the fragment so no option callbacks arrive after
        // destruction.
        setOnOptionValueChangeListenerToFragments(null)
        // Unbinding a connection that was never bound throws IllegalArgumentException, so the call
        // is guarded by mServiceBound.
        if (mServiceBound) {
            unbindService(mServiceConnection)
            mServiceBound = false
        }
        mSettingsHelper = null
        mCaloriesAccuracyTextView = null
        mDoneActionView = null
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(
        optionFragmentId: Int,
        listener: OnOptionValueChangeListener?
    ) {
        val fragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        fragment?.setOnOptionValueChangeListener(listener)
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(
            R.id.fragment_settings_setup_calories,
            listener
        )
    }

    override fun onOptionValueChanged(
        fragment: OptionsFragment,
        optionId: Int,
        from: Any?,
        to: Any?
    ) {
        // The helper applies the change first, so the accuracy recomputed below reflects the new
        // value.
        mSettingsHelper!!.onOptionValueChanged(fragment, optionId, from, to)
        // 16 is the units option
        if (optionId == 16) {
            unitChange(from, to)
        }
        updateCaloriesAccuracy()
    }

    override fun onOptionValueLaunchUri(
        fragment: OptionsFragment,
        optionId: Int,
        launchUri: Uri
    ): Boolean {
        return mSettingsHelper!!.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * Rows are rebuilt only when the unit system actually changes. For example, from 0 to 1 gives
     * IMPERIAL then METRIC and triggers a rebuild, while from null to 1 gives METRIC both times
     * and does nothing.
     */
    private fun unitChange(from: Any?, to: Any?) {
        // option value 0 selects imperial units
        val oldUnits =
            if (from != null && (from as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
        val newUnits =
            if (to != null && (to as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
        if (oldUnits != newUnits) {
            rebuildUnits()
        }
    }

    /**
     * Re-adds only the weight and height rows, the ones that show values in the current unit
     * system.
     */
    private fun rebuildUnits() {
        val mainFragment = supportFragmentManager.findFragmentById(
            R.id.fragment_settings_setup_calories
        ) as SettingsFragment?
        if (mainFragment != null) {
            mSettingsHelper!!.addWeight(mainFragment)
            mSettingsHelper!!.addHeight(mainFragment)
        }
    }

    /**
     * The helper must exist before binding, because onServiceConnected dereferences it right away.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        mSettingsHelper = SettingsHelper(userProfile, this)
        // BIND_AUTO_CREATE starts the service if it is not running; bindService returns false when
        // binding fails, and that result is kept for onDestroy.
        mServiceBound = bindService(
            Intent(this, CheckInsSyncService::class.java),
            mServiceConnection,
            BIND_AUTO_CREATE or BIND_ABOVE_CLIENT or BIND_IMPORTANT
        )
    }

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        // This is the last setup step: it refreshes the weight from the service, updates the
        // accuracy, builds the rows and reveals them.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mCheckInsSyncServiceBinder = service as CheckInsSyncServiceBinder
            mSettingsHelper!!.updateProfileWeight(mCheckInsSyncServiceBinder!!.service)
            updateCaloriesAccuracy()
            build()
            mProgressSettingsSwitcher!!.displayedChild = 1
        }

        // Does nothing on disconnect, so the old binder stays in mCheckInsSyncServiceBinder and
        // onResume keeps using it.
        override fun onServiceDisconnected(arg0: ComponentName) {}
    }

    companion object {
        private const val LOG_TAG = "CaloriesSettingsActivity"
        /**
         * Key read in onCreate to restore mUsesDefaultProfile.
         */
        private const val SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed"
    }
}
