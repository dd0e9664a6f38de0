/*
 * Declares the presenter and view interfaces for the expected weight step. The presenter gets
 * lifecycle calls, next clicks with a kilogram flag, and unit changes carrying the current text.
 * The view shows weights, unit radio buttons, alerts and the next screen.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.UnitsType

interface ExpectedWeightContract {

    interface Presenter {
        fun onCreate()
        fun onDestroy()
        fun onNextClick(value: String?, isKGSelected: Boolean)
        fun onUnitChanged(unitsType: UnitsType?, weightValue: String?)
        fun onResume()
    }

    interface View {
        fun setWeightValue(weightValueData: Float?)
        fun updateWeightValue(weightValue: String?, unitsType: UnitsType?)
        fun showAlertDialog(message: String)
        fun updateRadioButtons(unitsType: UnitsType?)
        fun setupRadioCheckedListener()
        fun callNextIntent(value: Int)
        fun initBackArrow()
        fun setRadioButtonColor(rbKGColor: Int, rbLBSColor: Int)

    }
}
