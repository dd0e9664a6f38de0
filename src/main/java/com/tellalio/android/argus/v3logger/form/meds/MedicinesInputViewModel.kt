/*
 * Expands a medicines list into its individual medicines for the drawer, adding or removing each
 * one through the base class. Passing any model other than a MedicinesListModel throws
 * ClassCastException.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Application
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.v3logger.LoggingViewModel
import com.tellalio.android.argus.v3logger.MedicinesListModel

class MedicinesInputViewModel(application: Application) : LoggingViewModel(application) {

    override fun addModelToDrawer(model: CategoryModel) {
        (model as MedicinesListModel).medicines.forEach { super.addModelToDrawer(it) }
    }

    override fun removeModelFromDrawer(model: CategoryModel) {
        (model as MedicinesListModel).medicines.forEach { super.removeModelFromDrawer(it) }
    }
}
