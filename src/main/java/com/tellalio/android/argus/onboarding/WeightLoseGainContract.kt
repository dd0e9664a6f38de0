/*
 * Defines the view and presenter pair for a weight loss or gain screen. The presenter receives
 * lifecycle, next-click and radio-change events, and the view shows radio-button values in pounds
 * or kilograms and moves on with a user profile.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile

interface WeightLoseGainContract {
    interface View {
        fun callNextIntent(userProfile: UserProfile?)
        fun radioCheckedListener()
        fun initBackArrow()
        fun updateRadioText(checkedId: Int)
        fun setLBSRadioButtonValues(caloriesPerWeek: Float?, gainLoseWeight: Float?, userWeight: Float?, unitsType: UnitsType?)
        fun setKGRadioButtonValues(caloriesPerWeek: Float?, gainLoseWeight: Float?, userWeight: Float?, unitsType: UnitsType?)
    }

    interface Presenter {
        fun onCreate()
        fun onResume()
        fun onDestroy()
        fun onNextClick()
        fun onRadioButtonCheckChange(checkedId: Int)
    }
}
