/*
 * The glucose goal type, with id "glucose" and subtype "measurements".
 */
package com.tellalio.android.argus.diabetesCalendar

internal class GlucoseGoalType : DiabetesGoalType("glucose", "measurements")
