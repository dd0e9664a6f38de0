/*
 * Callbacks through which an input form reports model changes, invalid states, and saves.
 */
package com.tellalio.android.argus.v3logger.form

import com.tellalio.android.argus.v3logger.CategoryModel

interface ModelChangedListener {
    fun onModelChanged(model: CategoryModel, isPartiallyFilled: Boolean)

    fun onModelInvalid(model: CategoryModel)

    fun onModelSaved(model: CategoryModel)
}
