package com.tellalio.android.argus.medicines.model

/**
 * Converts between the MedicineFrequency enum and its API model. The default implementation always
 * writes a daily unit and maps only the exact rates 1 to 6 back to enum constants.
 */
interface MedicineFrequencyMapper {
    fun mapToApiModel(frequency: MedicineFrequency?): MedicineFrequencyApiModel?

    fun mapToFrequency(frequency: MedicineFrequencyApiModel?): MedicineFrequency?

    class Default: MedicineFrequencyMapper {
        override fun mapToApiModel(frequency: MedicineFrequency?): MedicineFrequencyApiModel? {
            if(frequency == null) return null

            val medicineFrequencyApiModel = MedicineFrequencyApiModel()
            // FOUR_TIMES_A_DAY becomes rate 4.0 with unit day, which mapToFrequency turns back
            // into FOUR_TIMES_A_DAY.
            medicineFrequencyApiModel.rate = frequency.value
            medicineFrequencyApiModel.unit = "day"
            return medicineFrequencyApiModel
        }

        override fun mapToFrequency(frequency: MedicineFrequencyApiModel?): MedicineFrequency? {
            if(frequency == null) return null

            // The unit is not checked, and a null or non-matching rate such as 2.5 gives null.
            return when(frequency.rate) {
                1.0 -> MedicineFrequency.ONCE_A_DAY
                2.0 -> MedicineFrequency.TWICE_A_DAY
                3.0 -> MedicineFrequency.THRICE_A_DAY
                4.0 -> MedicineFrequency.FOUR_TIMES_A_DAY
                5.0 -> MedicineFrequency.FIVE_TIMES_A_DAY
                6.0 -> MedicineFrequency.SIX_TIMES_A_DAY
                else -> null
            }
        }
    }
}
