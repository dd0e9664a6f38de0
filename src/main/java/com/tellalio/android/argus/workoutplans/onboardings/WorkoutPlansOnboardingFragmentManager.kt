/*
 * The navigation calls onboarding fragments make on their host: swap screens, check for a settings
 * entry, and close.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import androidx.fragment.app.Fragment

interface WorkoutPlansOnboardingFragmentManager {

    fun changeFragment(fragment: Fragment, addToBackStack: Boolean, fragmentName: String)
    fun isFromSettings(): Boolean
    fun finishOnboarding()

}
