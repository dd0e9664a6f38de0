/*
 * Holds the step-goal value and Google Fit integration state for StepsGoalsFragment. saveGoal
 * writes progressLiveData through GoalsService under the "steps" key, and refresh reads it back,
 * falling back to the fragment's default. Google Fit setup has two stages: first enabling the
 * integration, then authorizing the step counter. Success sets the preference flag and
 * googleFitState, while failures post a localized message to googleFitError. Each Rx subscription
 * is passed to disposeOnDetach.
 */
package com.tellalio.android.argus.profile.steps_goals

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.computingCompletable
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.logOnError

class StepsGoalsViewModel(application: Application) : DisposableViewModel(application) {
    protected var userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    private val googleFitStepCounter = SensorsGoogleFitStepCounter()
    private val googleFitService: GoogleFitService = GoogleFitServiceImpl()
    val googleFitState = MutableLiveData<Boolean>().apply { value = false }
    val googleFitError = MutableLiveData<String>()
    private val goalsService: GoalsService = GoalsService.Default()
    val progressLiveData = MutableLiveData<Int>()

    companion object {
        private var GOAL_KEY = "steps"
    }

    fun init() {
        googleFitState.value = googleFitService.isIntegrationEnabled
    }

    fun onSeekBarProgressChanged() {
        saveGoal()
    }

    fun saveGoal() {
        // Requires progressLiveData to have been set by refresh or the seek bar, because it starts
        // empty and !! throws on null.
        val progress = progressLiveData.value!!.toDouble()
        // Failures are only logged through logOnError, so nothing is shown to the user.
        val disposable = goalsService.registerTrackingStepsGoal(GOAL_KEY, progress)
                .computingCompletable()
                .subscribe({ }, logOnError)
        disposeOnDetach(disposable)
    }

    fun refresh() {
        val goal = goalsService.getGoalForSimpleType(GOAL_KEY)
        if (goal != null) {
            // A stored goal whose value is null becomes 0, not DEFAULT_PROGRESS.
            progressLiveData.value = goal.value?.toInt() ?: 0
        } else {
            progressLiveData.value = StepsGoalsFragment.DEFAULT_PROGRESS
        }
    }

    fun integrateGoogleFit(fragment: Fragment) {
        val observable = googleFitService.enableIntegration(fragment)
        // A non-CONNECTED event and a stream error both report the error, but only the error path
        // also clears googleFitState.
        val disposable = observable.subscribe(
                { connectionEvent ->
                    if (connectionEvent == GoogleFitConnectionEvent.CONNECTED) {
                        onGoogleFitConnected(fragment)
                    } else {
                        reportGoogleFitError()
                    }
                },
                {
                    googleFitState.value = false
                    reportGoogleFitError()
                })

        disposeOnDetach(disposable)
    }

    fun onGoogleFitConnected(fragment: Fragment) {
        // In the second stage, the step counter is authorized against the host activity, and only
        // on success are the preference flag and googleFitState set to true. This method is also
        // called from the fragment when the account chooser returns OK.
        val disposable = googleFitStepCounter.authorize(fragment.requireActivity()).subscribe({
            SharedPreferencesHelper.setUseGoogleFit(true)
            googleFitState.value = true
        }, {
            googleFitState.value = false
            reportGoogleFitError()
        })
        disposeOnDetach(disposable)
    }

    fun reportGoogleFitError() {
        // The message is resolved through the application context, so no fragment is needed; the
        // fragment's observer shows it as a long error toast.
        googleFitError.value = AppContextProvider.getContext().getString(R.string.google_fit_error)
    }
}
