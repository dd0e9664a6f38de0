/*
 * Extends the Google Fit sync screen with calorie setup. On create it greys the skip label,
 * subscribes to the user profile and sets a default daily calorie budget when the stored budget is
 * 0. The subscription is handed to disposeOnDestroy. After sync, the screen the user goes to next
 * is chosen once from the stored gain/loss weight.
 */
package com.tellalio.android.argus.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity
import com.tellalio.android.argus.main_menu.LaunchHelper
import com.tellalio.android.argus.onboarding.CompletionSetup
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CMGoogleFitSyncActivity : GoogleFitSyncActivity() {

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * The choice is made lazily, on the first read of syncCompletionIntent, and kept. A weight of
     * exactly 0F goes to the launcher; any other value, such as 0.5F, goes to CompletionSetup.
     */
    private val completionIntent by lazy {
        val isGoalZero = SharedPreferencesHelper.getCaloriesGainLossWeight() == 0F
        if (isGoalZero) {
            Intent(this@CMGoogleFitSyncActivity, LaunchHelper.getLauncherClass())
        } else {
            Intent(this@CMGoogleFitSyncActivity, CompletionSetup::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<XMLTypefaceTextView>(R.id.skip).setTextColor(ContextCompat.getColor(this, R.color.grey_colortxt))
        // If the profile stream fails, the error is only logged and no default budget is set.
        UserProfileRepositoryImpl().user.subscribe({ userProfile ->
            calculateDailyCalorie(userProfile)
        }, {
            Log.e(it)
        }).disposeOnDestroy()
    }

    /**
     * A budget of exactly 0 is replaced by the default; any nonzero budget, including a negative
     * one, is kept.
     */
    private fun calculateDailyCalorie(userProfile: UserProfile) {
        val budgetCalorie = CaloriesManager.getBudgetCalorie(userProfile)
        // only set the default budget when no budget is set yet
        if (budgetCalorie == 0)
            CaloriesManager.setBudgetCalorie(UserProfile.DefaultValues.DAILY_CONSUMED_CALORIES, userProfile)

    }

    override val syncCompletionIntent: Intent get() = completionIntent
}
