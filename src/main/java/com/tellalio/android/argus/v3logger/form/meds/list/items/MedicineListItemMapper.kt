/*
 * Turns medicines into standard rows, one per medicine, in the same order; each call builds new
 * rows, so each row gets a new id.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

import com.tellalio.android.argus.medicines.model.Medicine

interface MedicineListItemMapper {

    fun map(medicines: List<Medicine>): List<StandardMedicineListItem>

    class Default : MedicineListItemMapper {
        override fun map(medicines: List<Medicine>): List<StandardMedicineListItem> =
            medicines.map { StandardMedicineListItem(it) }
    }
}
