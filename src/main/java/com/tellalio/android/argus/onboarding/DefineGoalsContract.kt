/*
 * Pairs the goal-choice view, which opens the next setup screens, with its tap-handling presenter.
 */
package com.tellalio.android.argus.onboarding

interface DefineGoalsContract {
    interface View {
        fun showActualWeightSetupView()
        fun showLevelsSetupView()
    }
    interface Presenter {
        fun onDestroy()
        fun loseWeightClick()
        fun buildMuscleClick()
        fun beActiveClick()
    }
}
