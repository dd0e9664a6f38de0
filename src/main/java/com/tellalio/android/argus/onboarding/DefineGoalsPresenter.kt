/*
 * Handles the three goal taps. Each logs an "AA_onboarding_goalselect" event with a Plan
 * parameter. Lose-weight and muscle then open the actual-weight setup, while be-healthy opens the
 * levels setup.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger

class DefineGoalsPresenter(
        context: Context?,
        private var view: DefineGoalsContract.View?,
        private val eventsLogger: AppEventsLogger
) : DefineGoalsContract.Presenter {

    /**
     * After this, any click method throws at view!!, so clicks must not reach the presenter once
     * its view is destroyed.
     */
    override fun onDestroy() {
        view = null
    }


    override fun loseWeightClick() {
        val parameters = Bundle().apply {
            putString("Plan", "lose weight")
        }
        eventsLogger.logEvent("AA_onboarding_goalselect", parameters)

        view!!.showActualWeightSetupView()
    }

    override fun buildMuscleClick() {
        val parameters = Bundle().apply {
            putString("Plan", "muscle")
        }
        eventsLogger.logEvent("AA_onboarding_goalselect", parameters)
        view!!.showActualWeightSetupView()
    }

    override fun beActiveClick() {
        val parameters = Bundle().apply {
            putString("Plan", "be healthy")
        }
        eventsLogger.logEvent("AA_onboarding_goalselect", parameters)

        view!!.showLevelsSetupView()
    }
}
