/*
 * Presenter for the activity-level screen. onCreate subscribes to the profile stream; each
 * emission stores the profile, builds a SettingsHelper and asks the view to wire its back arrow
 * and radio listener. Radio changes are saved under "calorie_goal_active" in the preferences
 * passed in. onNextClick turns the stored profile and settings into a daily calorie budget before
 * the view moves on. onDestroy drops the view and context references.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.settings.SettingsHelper
import com.cyvoria.glucosebuddyfree.R

/**
 * The profileRetriever parameter is not stored or read by any method here.
 */
class LevelSetUpPresenter(private var context: Context?, private var view: LevelSetUpContract.View?, private val sharedPreferences: SharedPreferences,
profileRetriever: UserProfileRetriever?) : LevelSetUpContract.Presenter {
    private var userProfile: UserProfile? = null
    private var settingsHelper: SettingsHelper? = null

    override fun onCreate() {
        // The view's back arrow and radio listener are installed only inside this callback. Until
        // the profile emits, radio changes are not saved.
        TestProfileRepositoryImpl.user.subscribe { profile: UserProfile? ->
            userProfile = profile
            settingsHelper = SettingsHelper(profile!!, context!!)
            view!!.initBackArrow()
            view!!.radioCheckedListener()
        }
    }

    override fun onNextClick() {
        // This uses userProfile and settingsHelper as set by the subscription in onCreate. Before
        // the first emission, both are still null when passed on.
        CaloriesManager.setBudgetCalorie(CaloriesManager.getDailyCalories(context, userProfile, settingsHelper), userProfile)
        view!!.callNextIntent(userProfile)
    }

    override fun onRadioButtonCheckChange(radioButtonId: Int) {
        // Each button id maps to one NormalLevel, and any other id falls back to SEDENTARY.
        // LevelsSetup reads the value back by uppercasing it and calling valueOf, so the stored
        // text must match a constant name.
        when (radioButtonId) {
            R.id.radio_button_sedentary -> sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply()
            R.id.radio_button_lightly_active -> sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.LIGHTLY_ACTIVE.toString()).apply()
            R.id.radio_button_active -> sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.ACTIVE.toString()).apply()
            R.id.radio_button_very_active -> sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.VERY_ACTIVE.toString()).apply()
            R.id.radio_button_extreme -> sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.EXTREME.toString()).apply()
            else -> sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply()
        }
    }

    /**
     * Clears the references held for the activity's lifetime. userProfile is kept.
     */
    override fun onDestroy() {
        view = null
        context = null
        settingsHelper = null
    }
}
