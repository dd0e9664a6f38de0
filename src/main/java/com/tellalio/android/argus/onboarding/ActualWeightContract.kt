/*
 * Pairs the view and presenter for the onboarding step that collects body weight. The presenter
 * reads and saves the profile. It asks the view to redraw the unit buttons, show converted
 * weights, warn about bad input or move on with the chosen units.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile

interface ActualWeightContract {

    interface View {
        fun showAlertDialog(message: String)
        fun setRadioButtonColor(rbKGColor: Int, rbLBSColor: Int)
        fun setupRadioCheckedListener()
        fun setWeightValue(userProfile: UserProfile)
        fun callNextIntent(unitsType: UnitsType)
        fun updateRadioButtons(unitsType: UnitsType)
        fun updateWeightValue(weightValue: Double, unitsType: UnitsType)
        fun initBackArrow()
    }

    interface Presenter {
        fun onCreate()

        fun onNextClick(weightValue: String, isKGSelected: Boolean)
        fun onUnitChanged(unitsType: UnitsType, weightValue: String)

        fun onResume()

        fun onDestroy()
    }
}
