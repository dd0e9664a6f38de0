/*
 * Hosts the detailed set-up step of onboarding, with a theme, layout and presenter that uses this
 * activity as its view. The presenter delivers the profile through updateUserProfile, which builds
 * the SettingsHelper. It then calls updateGoalPlanView and setGoalTextValue, and the latter adds
 * height, gender and birthday rows to the settings fragment. Option edits from that fragment go to
 * the helper, and the helper's profile is pushed to TestProfileRepositoryImpl. Tapping the bottom
 * layout stores a daily calorie budget and opens the next screen. Everything touching
 * mSettingsHelper assumes a profile has already arrived.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.UnitsConversionUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class DetailedSetupActivity : BaseOnboardingActivity(), OnOptionValueChangeListener,
        DetailedSetUpContract.View {
    /**
     * Null until updateUserProfile runs and again after onDestroy; methods using it with !! throw
     * in between.
     */
    private var mSettingsHelper: SettingsHelper? = null
    private var mSharedPreferences: SharedPreferences? = null
    var mUnitsType: UnitsType? = null

    private var mUserProfile: UserProfile? = null

    private var presenter: DetailedSetUpContract.Presenter? = null
    override fun getNextButton(): View {
        return findViewById<XMLTypefaceTextView>(R.id.next)
    }

    /**
     * The theme is applied before setContentView so the inflated layout picks it up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if ("GB".equals("CM", ignoreCase = true)) {
            setTheme(R.style.CaloriesMama)
        } else {
            setTheme(R.style.Argus)
            UiUtils.setupFullscreen(this)
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        setContentView(R.layout.activity_detail_setup)
        if ("GB".equals("CM", ignoreCase = true)) {
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color))
        } else {
            val bottomLayout = findViewById<LinearLayout>(R.id.bottomlayout)
            UiUtils.changeDrawableBackground(bottomLayout, this, R.color.white)
        }

        // This is the same private preferences store the presenter reads goal weight and weekly
        // rate from, and that onPause writes to.
        mSharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)

        // mSettingsHelper is still null here, so the presenter receives null. The activity's own
        // helper is created only when a profile is delivered.
        presenter = DetailedSetUpPresenter(this, this, mSharedPreferences!!, UserProfileRetriever(), mSettingsHelper)
        presenter!!.onCreate()

        val nextLayout = findViewById<LinearLayout>(R.id.bottomlayout)
        // The click needs a delivered profile, because mSettingsHelper!! throws otherwise. The
        // budget is computed from the activity's profile and saved on the helper's profile.
        nextLayout.setOnClickListener { v ->
            val goalCal = CaloriesManager.getDailyCalories(this, mUserProfile, mSettingsHelper)
            CaloriesManager.setBudgetCalorie(goalCal, mSettingsHelper!!.userProfile)
            if ("GB".equals("CM", ignoreCase = true)) {
                val MSetupIntent = Intent(this, LevelsSetup::class.java)
                startActivity(MSetupIntent)
            } else {
                StepsGoalActivity.start(v.context, "steps", null)
            }
        }
    }

    /**
     * The transition is overridden after super.finish so the fade replaces the default exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    /**
     * Back goes through finish so it gets the same fade transition.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * The fragment listener is detached and the presenter's subscription is cleared before the
     * helper is dropped. This stops late callbacks from reaching a null helper.
     */
    override fun onDestroy() {
        setOnOptionValueChangeListenerToFragments(null)
        presenter?.onDestroy()
        mSettingsHelper = null
        super.onDestroy()
    }

    /**
     * The listener is attached on every resume and removed only in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        setOnOptionValueChangeListenerToFragments(this)

    }


    /**
     * A missing fragment leaves this as a no-op. A fragment of another type under that id makes
     * the cast throw.
     */
    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int, listener: com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener?) {
        val fragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        fragment?.setOnOptionValueChangeListener(listener)
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_detail, listener)
    }


    /**
     * Each row is added before its container is resized, because setLayoutPlacement looks the
     * container up by id. A null lookup would throw when the layout params are assigned. With no
     * fragment, nothing is added.
     */
    private fun populateValues() {
        val fragmentDetail = supportFragmentManager
                .findFragmentById(R.id.fragment_setup_detail) as SettingsFragment?
        if (fragmentDetail != null) {
            val heightValue = resources.getDimensionPixelOffset(R.dimen.calorie_cell_height)
            mSettingsHelper!!.addHeight(fragmentDetail)
            setLayoutPlacement(R.id.options_container_id, heightValue)
            mSettingsHelper!!.addGender(fragmentDetail)
            setLayoutPlacement(R.id.option_radio_container_id, heightValue)
            mSettingsHelper!!.addBirthDay(fragmentDetail)
            setLayoutPlacement(R.id.option_datetime_container_id, heightValue)
        }
    }

    /**
     * Replaces the container's layout params with full width and the given height. It sets equal
     * left and right padding and zero top and bottom padding.
     */
    private fun setLayoutPlacement(container_layout: Int, heightValue: Int) {
        val detailLayout = findViewById<View>(container_layout)
        val listParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightValue)
        detailLayout.layoutParams = listParam
        detailLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen), 0, getResources().getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen), 0)
    }



    /**
     * The helper applies the change first; option id 3 then also recalculates stride lengths. The
     * helper's updated profile is written to the repository after both steps.
     */
    override fun onOptionValueChanged(fragment: OptionsFragment, optionId: Int, from: Any?, to: Any?) {
        mSettingsHelper!!.onOptionValueChanged(fragment, optionId, from, to)
        if (optionId == 3) {
            updateStrideLengths()
        }
        TestProfileRepositoryImpl.updateUser(mSettingsHelper!!.userProfile)
    }

    /**
     * The helper's return value is passed through unchanged.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return mSettingsHelper!!.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    private fun updateStrideLengths() {
        val detailSettingsFragment = supportFragmentManager.findFragmentById(R.id.fragment_setup_detail) as SettingsFragment?
        if (detailSettingsFragment != null) mSettingsHelper!!.updateStridesLength(detailSettingsFragment)
    }

    /**
     * Records this class name as the last activity. commit writes synchronously, and its result is
     * ignored.
     */
    override fun onPause() {
        super.onPause()
        val editor = mSharedPreferences!!.edit()
        editor.putString("lastActivity", javaClass.name)
        editor.commit()
    }

    /**
     * The glyph comes from the icon map under the key arrow_left, and tapping the arrow finishes
     * the activity with the fade.
     */
    override fun initBackArrow() {
        val backArrow = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        backArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        backArrow.setOnClickListener(View.OnClickListener { finish() })
    }

    /**
     * The presenter calls this after updateUserProfile, so populateValues can rely on
     * mSettingsHelper being set.
     */
    override fun setGoalTextValue() {
        val goalPlanDetail = findViewById<TextView>(R.id.goalPlanDetail)
        val goalPlanDetailDescription = String.format(getString(R.string.calories_provide_info), getString(R.string.app_name))
        goalPlanDetail.text = goalPlanDetailDescription
        populateValues()

    }

    /**
     * Builds the goal sentence from the weight, shown in kg or converted to lbs by the profile's
     * units, and the date text. It colours each part blue.
     */
    override fun updateGoalPlanView(visibility: Int, goalWeightKG: Float?, dateText: String, userProfile: UserProfile?) {
        if ("GB".equals("CM", ignoreCase = true)) {

            val goalPlan = findViewById<XMLTypefaceTextView>(R.id.goalPlan)
            goalPlan.visibility = visibility
            var goalBodyDetailFormat = String.format(getString(R.string.goal_body_detail_format), goalWeightKG, "kg")
            if (userProfile!!.units == UnitsType.IMPERIAL) {
                goalBodyDetailFormat = String.format(getString(R.string.goal_body_detail_format),
                        UnitsConversionUtils.kilogramsToPounds(goalWeightKG!!.toDouble()), "lbs")
            }

            val goalPlanText = String.format(getString(R.string.goal_body_detail_goal_format), goalBodyDetailFormat, dateText)
            val spannable = SpannableString(goalPlanText)
            // Each span covers the first occurrence of its substring in the formatted sentence.
            // The flag 0 is passed as the span flags.
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)),
                    goalPlanText.indexOf(goalBodyDetailFormat),
                    goalPlanText.indexOf(goalBodyDetailFormat) + goalBodyDetailFormat.length, 0)
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)),
                    goalPlanText.indexOf(dateText!!),
                    goalPlanText.indexOf(dateText) + dateText.length, 0)
            goalPlan.text = spannable
        }
    }

    /**
     * A null profile makes the !! throw before the helper is built.
     */
    override fun updateUserProfile(userProfile: UserProfile?) {
        mUserProfile = userProfile
        mSettingsHelper = SettingsHelper(mUserProfile!!, this)

    }
}
