/*
 * Turns Medicine objects into MedicineModel by copying dosage into dose and keeping the Medicine
 * reference. The ArrayList and List overloads both funnel into the single-item map.
 */
package com.tellalio.android.argus.v3logger.form.meds

import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.MedicineModel

interface MedicineMapper {

    fun map(medicines : ArrayList<Medicine>) : List<MedicineModel>
    fun map(medicines : List<Medicine>) : List<MedicineModel>
    fun map(medicine : Medicine) : MedicineModel

    class Default : MedicineMapper {

        /**
         * Converting to List selects the List overload rather than calling this one again.
         */
        override fun map(medicines: ArrayList<Medicine>): List<MedicineModel> {
            return map(medicines.toList())
        }

        override fun map(medicines: List<Medicine>): List<MedicineModel> {
            return medicines.map {
                map(it)
            }
        }

        override fun map(medicine: Medicine): MedicineModel {
            return MedicineModel(
                    dose = medicine.dosage,
                    medicine = medicine
            )
        }
    }
}
