/*
 * Defines a goal type by passing the fixed strings "consumedcalories" and "meals" to
 * DiabetesGoalType.
 */
package com.tellalio.android.argus.diabetesCalendar

class ConsumedCaloriesGoalType : DiabetesGoalType("consumedcalories", "meals")
