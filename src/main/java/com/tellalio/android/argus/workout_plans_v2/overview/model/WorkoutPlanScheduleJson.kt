/*
 * Models a workout plan schedule that Jackson maps from JSON, ignoring unknown fields. It holds
 * ids, a timestamp, and workout days keyed by millisecond strings, with toString output that shows
 * those milliseconds as dates.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutPlanScheduleJson {
    @JsonProperty("id")
    var id: String? = null

    @JsonProperty("remoteid")
    var remoteid: String? = null

    @JsonProperty("timestamp")
    var timestamp: Long? = null

    @JsonProperty("schedule")
    var schedule: Map<String, WorkoutDayJson> = CustomHashMap()

    override fun toString(): String {
        // A null timestamp prints as null, since the let block is skipped.
        return "WorkoutPlanScheduleJson(id=$id,remoteid=$remoteid, timestamp=${timestamp?.let { Date(it) }}, schedule=$schedule)"
    }

    class CustomHashMap : HashMap<String, WorkoutDayJson>() {

        // Keys are timestamps in milliseconds, printed as dates.
        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("[")
            for (entry in entries) {
                sb.append("[")
                // Keys that are not decimal longs make parseLong throw, so toString then fails.
                val dateLong = java.lang.Long.parseLong(entry.key)
                sb.append(Date(dateLong))
                sb.append(",")
                sb.append(entry.value)
                sb.append("]")
            }
            sb.append("]")
            return sb.toString()
        }

    }

}
