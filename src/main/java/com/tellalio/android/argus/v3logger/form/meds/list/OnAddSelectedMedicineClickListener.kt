/*
 * Callback for adding the selected medicines, with Empty as a no-op implementation for callers
 * that need none.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

interface OnAddSelectedMedicineClickListener {
    fun onAddSelectedItemsClick()

    class Empty : OnAddSelectedMedicineClickListener {
        override fun onAddSelectedItemsClick() {
            // Empty listener
        }
    }
}
