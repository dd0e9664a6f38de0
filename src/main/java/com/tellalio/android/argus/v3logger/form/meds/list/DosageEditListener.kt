package com.tellalio.android.argus.v3logger.form.meds.list

import com.tellalio.android.argus.medicines.model.Medicine

/**
 * Callbacks for dosage edits on a medicine row: plus and minus for fixed dosages and a single
 * click for flexible ones. Empty ignores all three calls, for callers that need no handling.
 */
interface DosageEditListener {

    fun onFixedDosagePlusClick(medicine: Medicine)
    fun onFixedDosageMinusClick(medicine: Medicine)
    fun onFlexibleDosageClick(medicine: Medicine)

    class Empty : DosageEditListener {
        override fun onFixedDosagePlusClick(medicine: Medicine) {

        }

        override fun onFixedDosageMinusClick(medicine: Medicine) {

        }

        override fun onFlexibleDosageClick(medicine: Medicine) {
        }

    }
}
