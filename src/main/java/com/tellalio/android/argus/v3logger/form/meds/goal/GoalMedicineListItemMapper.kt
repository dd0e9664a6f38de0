/*
 * Converts between Medicine lists and StandardGoalMedicineListItem rows one-for-one, keeping
 * order. map wraps each medicine in a row, mapToDoses pairs each row's medicine with its dose, and
 * mapToMedicines unwraps the rows back to medicines.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.Medicine

interface GoalMedicineListItemMapper {
    fun map(medicines: List<Medicine>): List<StandardGoalMedicineListItem>
    fun mapToDoses(items: List<StandardGoalMedicineListItem>): List<DoseOfMedicine>
    fun mapToMedicines(items: List<StandardGoalMedicineListItem>): List<Medicine>

    class Default : GoalMedicineListItemMapper {
        override fun map(medicines: List<Medicine>): List<StandardGoalMedicineListItem> {
            return medicines.map {
                StandardGoalMedicineListItem(it)
            }
        }

        override fun mapToDoses(items: List<StandardGoalMedicineListItem>): List<DoseOfMedicine> {
            return items.map {
                // The dose comes from the row itself, so any dose set on the list item carries
                // into the DoseOfMedicine.
                DoseOfMedicine(it.medicine, it.dose)
            }
        }

        override fun mapToMedicines(items: List<StandardGoalMedicineListItem>): List<Medicine> {
            return items.map { it.medicine }
        }
    }
}
