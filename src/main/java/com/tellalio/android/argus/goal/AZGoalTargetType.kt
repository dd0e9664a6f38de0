/*
 * Lists goal target periods, each paired with its string form.
 */
package com.tellalio.android.argus.goal

enum class AZGoalTargetType(val type: String) {
    DAILY("daily"),
    WEEKLY("weekly"),
    MONTHLY("monthly"),
    YEARLY("yearly"),
    UNDEFINED("")
}
