/*
 * Callback that passes the tapped Medicine to the caller, with Empty as a no-op implementation for
 * callers that ignore taps.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import com.tellalio.android.argus.medicines.model.Medicine

interface OnMedicineItemClickListener {
    fun onItemClick(medicine: Medicine)

    class Empty : OnMedicineItemClickListener {
        override fun onItemClick(medicine: Medicine) {
            // Empty listener
        }
    }
}
