/*
 * Declares which goal types the calendar tracks, grouped by schedule: daily, weekly, and with no
 * time. Default rebuilds each list on every access from shared instances held in its companion
 * object. The combined lists are concatenations in a fixed order, so checkinTypes yields blood
 * pressure, steps, glucose, consumed calories, and then medicine.
 */
package com.tellalio.android.argus.diabetesCalendar

interface DiabetesGoalTypesRepository {
    val dailyCheckinTypes: List<DiabetesGoalType>

    val weeklyCheckinTypes: List<DiabetesGoalType>

    val checkinTypes: List<DiabetesGoalType>

    val timedCheckinTypes: List<DiabetesGoalType>

    val noTimeCheckinTypes: List<DiabetesGoalType>

    class Default : DiabetesGoalTypesRepository {
        override val dailyCheckinTypes: List<DiabetesGoalType>
            get() = listOf(
                STEPS_GOAL_TYPE,
                GLUCOSE_GOAL_TYPE,
                CONSUMED_CALORIES_GOAL_TYPE
            )
        // Covariance of List lets this narrow the declared element type to BloodPressureGoalType,
        // and the no-time list likewise narrows to MedicineGoalType.
        override val weeklyCheckinTypes: List<BloodPressureGoalType>
            get() = listOf(
                BLOOD_PRESSURE_GOAL_TYPE
            )

        override val checkinTypes: List<DiabetesGoalType>
            get() = timedCheckinTypes + noTimeCheckinTypes

        // Weekly types come before daily ones, and this order carries into checkinTypes.
        override val timedCheckinTypes: List<DiabetesGoalType>
            get() = weeklyCheckinTypes + dailyCheckinTypes

        override val noTimeCheckinTypes: List<MedicineGoalType>
            get() = listOf(
                MEDICINE_GOAL_TYPE
            )

        companion object {
            private val STEPS_GOAL_TYPE = StepsGoalType()
            private val GLUCOSE_GOAL_TYPE = GlucoseGoalType()
            private val CONSUMED_CALORIES_GOAL_TYPE = ConsumedCaloriesGoalType()
            private val MEDICINE_GOAL_TYPE = MedicineGoalType()
            private val BLOOD_PRESSURE_GOAL_TYPE = BloodPressureGoalType()
        }
    }
}
