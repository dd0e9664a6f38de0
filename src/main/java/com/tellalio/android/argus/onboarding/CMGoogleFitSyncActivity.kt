/*
 * Google Fit sync screen that chooses where to continue after syncing and makes sure the user's
 * daily calorie budget is not left at zero. On creation it loads the user profile and, if the
 * stored budget is exactly 0, saves 2000 for that user.
 */
package com.tellalio.android.argus.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity
import com.tellalio.android.argus.main_menu.LaunchHelper
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.XMLTypefaceTextView

import io.reactivex.disposables.Disposable

class CMGoogleFitSyncActivity : GoogleFitSyncActivity() {
    
    /**
     * Lazy, so the preference is read on first access rather than at construction. A gain/loss
     * weight of 0 leads to the launcher class; any other value, for example 0.5, leads to
     * CompletionSetup.
     */
    override val syncCompletionIntent: Intent by lazy {
        val budgetAmount = SharedPreferencesHelper.getCaloriesGainLossWeight()
        if (budgetAmount.toFloat() == 0f)
            Intent(this@CMGoogleFitSyncActivity, LaunchHelper.getLauncherClass())
        else
            Intent(this@CMGoogleFitSyncActivity, CompletionSetup::class.java)
        
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<XMLTypefaceTextView>(R.id.skip).setTextColor(ContextCompat.getColor(this, R.color.grey_colortxt))
        val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
        val disposable: Disposable = userProfileRepository.user
            .subscribe({ user ->
                calculateDailyCalorie(user)},
                {Log.e(it)})
        // Tied to the activity so the profile subscription is disposed in onDestroy; load errors
        // are only logged.
        disposeOnDestroy(disposable)
    }
    private fun calculateDailyCalorie(user: UserProfile) {
        val budgetCalorie = CaloriesManager.getBudgetCalorie(user)
        // Only an exact 0 is replaced; a null budget or any other value is left untouched.
        if (budgetCalorie != null && budgetCalorie == 0) {
            CaloriesManager.setBudgetCalorie(2000, user)
        }
    }
}
