/*
 * Never computes an estimate. At construction it either shows an unknown value with the button set
 * to open premium, or hides the estimate when A1C is disabled. Day changes are ignored.
 */
package com.tellalio.android.argus.glucose.a1c

import com.tellalio.android.argus.glucose.adapter.DaySection

class NonPremiumA1C_Caltulator(view: A1CView,
                               a1cEnabled: Boolean
) : A1C_Calculator(view) {

    init {
        if (a1cEnabled) {
            view.setA1CButtonOpensPremium(true)
            view.showUnknownEstimatedA1C()
        } else {
            view.hideEstimatedA1C()
        }
    }

    override fun onDayChanged(daySection: DaySection?) {
        // non implemented
    }
}
