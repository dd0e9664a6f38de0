/*
 * Pairs a loadable view, which shows goals or errors and starts the premium purchase flow, with a
 * presenter that receives the view-created, destroy and start-plan calls.
 */
package com.tellalio.android.argus.plans

import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.utils.azb_models.DataModel

interface DiabetesEducationContract {

    interface View: Loadable {

        fun setNotification()

        fun showGoals(goals: List<out DataModel?>)

        fun showError(message: String?)

        fun logAplicationPremiumSelectEvent()

        fun startPremiumPurchaseActivity()

        fun reloadFragmentIfItsGlucosePlanCompositeFragment()
    }

    interface Presenter {
        fun onViewCreated()

        fun onDestroy()

        fun startYourPlan()
    }

}
