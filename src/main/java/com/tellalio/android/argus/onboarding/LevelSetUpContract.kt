/*
 * Pairs the activity-level screen with its presenter. The presenter calls back into the view to
 * wire the back arrow and radio listener, and to move on when Next is tapped.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.UserProfile

interface LevelSetUpContract {
    interface View {
        fun callNextIntent(userProfile: UserProfile?)
        fun initBackArrow()
        fun radioCheckedListener()
    }

    interface Presenter {
        fun onCreate()
        fun onNextClick()
        fun onRadioButtonCheckChange(radioButtonId: Int)
        fun onDestroy()
    }
}
