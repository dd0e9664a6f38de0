/*
 * Tracks the goal dose for one medicine row and reports edits to it. Setting dose to a different
 * value sets modified to true, and each real change of modified emits the item on
 * modifiedObservable. Equality and hash use only the medicine, so two items for the same medicine
 * compare equal whatever their dose. reset() zeroes the dose, then clears modified.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItemType
import io.reactivex.subjects.PublishSubject
import kotlin.properties.Delegates

class StandardGoalMedicineListItem(val medicine: Medicine) : MedicineListItem(MedicineListItemType.STANDARD) {

    companion object {
        private const val DEFAULT_DOSE = 0.0
        private const val NOT_MODIFIED = false
    }

    val modifiedObservable: PublishSubject<StandardGoalMedicineListItem> = PublishSubject.create()
    /**
     * Emits only on an actual change: assigning true twice emits once, and reset() from a modified
     * state emits once when modified drops to false.
     */
    var modified by Delegates.observable(NOT_MODIFIED) { _, old, new ->
        if (old != new) {
            modifiedObservable.onNext(this)
        }
    }


    /**
     * Only ever sets modified to true; just reset() clears it.
     */
    var dose: Double by Delegates.observable(DEFAULT_DOSE) { _, old, new ->
        if (old != new) {
            modified = true
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StandardGoalMedicineListItem

        if (medicine != other.medicine) return false

        return true
    }

    override fun hashCode(): Int {
        return medicine.hashCode()
    }

    fun reset() {
        dose = DEFAULT_DOSE
        modified = false
    }
}
