/*
 * Declares the main screen's presenter and view roles; View.NULL is a do-nothing view for the
 * presenter to hold after detaching.
 */
package com.tellalio.android.argus.fitnessbuddy.main

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish

interface FitnessBuddyMainContract {

    interface Presenter : BasePresenter

    interface View : CanFinish {
        companion object {
            val NULL = object: View {
                override fun finish() {}
            }
        }
    }
}
