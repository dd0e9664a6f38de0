/*
 * Contract for a detailed setup screen: the view sets up its back arrow, goal text and goal-plan
 * display from a profile; the presenter follows onCreate and onDestroy.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.UserProfile

interface DetailedSetUpContract {

    interface View {
        fun initBackArrow()

        fun setGoalTextValue()

        fun updateGoalPlanView(visibility: Int, goalTextValue: Float?, dateText: String, userProfile: UserProfile?)

        fun updateUserProfile(userProfile: UserProfile?)
    }

    interface Presenter {
        fun onCreate()

        fun onDestroy()
    }
}
