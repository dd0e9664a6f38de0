/*
 * Listener interface through which the logger reports that a category model was changed, saved,
 * removed or found invalid.
 */
package com.tellalio.android.argus.v3logger

interface ModelConsumer {
    fun onModelChanged(category: LogCategory, model: CategoryModel, isPartiallyFilled: Boolean)
    fun onModelSaved(category: LogCategory, model: CategoryModel)
    fun onModelRemoved(model: CategoryModel)

    @Deprecated(
        "Instead of relying on this method, we should use the CategoryModel.isValid",
        level = DeprecationLevel.WARNING
    )
    fun onModelInvalid(model: CategoryModel)
}
