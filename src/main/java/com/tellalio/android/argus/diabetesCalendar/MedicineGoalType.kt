/*
 * Medicine goal type, built by passing the "medicine" string to DiabetesGoalType.
 */
package com.tellalio.android.argus.diabetesCalendar

class  MedicineGoalType: DiabetesGoalType("medicine")
