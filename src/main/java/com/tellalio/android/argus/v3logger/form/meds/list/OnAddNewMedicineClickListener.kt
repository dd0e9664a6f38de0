/*
 * Callback for taps on the create-new-medicine row, with Empty as a no-op implementation.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

interface OnAddNewMedicineClickListener {
    fun onAddNewItemClick()

    class Empty : OnAddNewMedicineClickListener {
        override fun onAddNewItemClick() {
            // Empty listener
        }
    }
}
