/*
 * Stores a blood-pressure reading as goal metadata, with systolic in the inherited value and
 * diastolic in its own field.
 */
package com.tellalio.android.argus.diabetesCalendar

class BloodPressureGoalMetadata(systolic: Double, var diastolic: Int, timestamp: Long) : GoalMetadata("bloodpressure", systolic, timestamp) {
    override fun toString(): String {
        return "CheckInBloodPressureMetadata(systolic=$value, diastolic=$diastolic)"
    }
    /**
     * Both readings must be nonzero, so 120.0 over 0 counts as incomplete.
     */
    override fun isCompleted() = value != 0.0 && diastolic != 0
}
