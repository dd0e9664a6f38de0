/*
 * Callback that passes the Medicine whose row menu was tapped, with Empty as the no-op default the
 * adapter uses.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import com.tellalio.android.argus.medicines.model.Medicine

interface OnMedicineItemMenuClickListener {
    fun onMenuClick(medicine: Medicine)

    class Empty : OnMedicineItemMenuClickListener {
        override fun onMenuClick(medicine: Medicine) {
            // Empty listener
        }
    }
}
