/*
 * Holds a goal's type, subtype, creation date, target period and numeric value. Its activity
 * definition is looked up from type and subtype, and setting one copies those two fields back.
 * toHashMap gives the daily-sum map form.
 */
package com.tellalio.android.argus.goal

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import java.util.Date

data class AZGoal (
        var type: String? = null,
        var subtype: String? = null,
        var created: Date?,
        var targetType: AZGoalTargetType = AZGoalTargetType.UNDEFINED,
        var value: Double? = null,
        var valueType: String? = null
) {

    companion object {
        const val MEDICINE_GOAL_VALUE: Double = 1.0
    }

    /**
     * For example, type "a" and subtype "b" give "a-b". With no subtype it falls back to type, or
     * "" when type is null.
     */
    val simpleType: String get() = if (null != subtype) "$type-$subtype" else type ?: ""

    var activityDefinition: ActivityDefinition?
        get() =
            ActivityDefinitionsProvider.getInstance()
                    .getActivityForType(type, subtype)

        set(value) {
            type = value?.type
            subtype = value?.subtype
        }

    fun toHashMap(): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        // For "sleepreport", a value of 8.0 is stored under "duration.sum.daily"; other types use
        // "value.sum.daily". Null fields are left out, and created is stored as epoch
        // milliseconds.
        val valueKey = if ("sleepreport" == type) "duration" else "value"
        value?.let {
            result["$valueKey.sum.daily"] = it
        }
        created?.let {
            result["created"] = it.time
        }
        return result
    }

    /**
     * A null value gives false.
     */
    fun booleanValue(): Boolean = value == MEDICINE_GOAL_VALUE
}
