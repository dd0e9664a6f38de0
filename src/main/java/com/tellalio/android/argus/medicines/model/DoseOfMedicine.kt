/*
 * Pairs a Medicine with an optional dose and fixes, at construction, whether the dose is nonzero
 * and whether the medicine is traceable.
 */
package com.tellalio.android.argus.medicines.model

import java.io.Serializable

class DoseOfMedicine(val medicine: Medicine, var dose: Double? = null): Serializable {
    /**
     * Takes the dose from the medicine's stored dosage.
     */
    constructor(medicine: Medicine) : this(medicine, medicine.dosage)

    // Both flags are captured once at construction time
    val hasDose = dose != 0.0
    val isTraceable = medicine.isTraceable()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as DoseOfMedicine

        // Only the medicine counts, so two doses of one medicine with different amounts are equal.
        if (medicine != other.medicine) return false
        return true
    }

    override fun hashCode(): Int {
        return medicine.hashCode()
    }
}
