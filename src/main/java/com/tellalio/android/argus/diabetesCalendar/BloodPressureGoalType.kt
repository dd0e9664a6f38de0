/*
 * Fixes the "bloodpressure" goal type, which is the same key that BloodPressureGoalMetadata passes
 * to GoalMetadata.
 */
package com.tellalio.android.argus.diabetesCalendar

class BloodPressureGoalType : DiabetesGoalType("bloodpressure", "measurements")
