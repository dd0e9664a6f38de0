/*
 * Steps goal type, built by passing the "steps" string to DiabetesGoalType.
 */
package com.tellalio.android.argus.diabetesCalendar

class StepsGoalType: DiabetesGoalType("steps")
