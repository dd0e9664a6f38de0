/*
 * Base for goal types, keyed by an id and an optional subtype, whose constructor is
 * module-internal.
 */
package com.tellalio.android.argus.diabetesCalendar

abstract class DiabetesGoalType internal constructor(val id: String, val subtype: String? = null)
