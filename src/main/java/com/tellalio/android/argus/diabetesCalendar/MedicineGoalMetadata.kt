/*
 * A medicine goal whose value holds the dose and whose id is fixed to the type string. medicines
 * returns a copy, so only addMedicine changes the list.
 */
package com.tellalio.android.argus.diabetesCalendar

class MedicineGoalMetadata(medicines: List<DiabetesItemsFactory.MedicineGoal>, dose: Double, timestamp: Long) : GoalMetadata("medicine", dose, timestamp) {
    private val medicinesList: MutableList<DiabetesItemsFactory.MedicineGoal> = medicines.toMutableList()

    init {
        id = type
    }

    val medicines: List<DiabetesItemsFactory.MedicineGoal>
        get() = medicinesList.toList()

    override fun toString(): String {
        return "MedicineGoalMetadata(dose=$value)"
    }

    fun addMedicine(medicineGoal: DiabetesItemsFactory.MedicineGoal) {
        medicinesList.add(medicineGoal)
    }
}
