/*
 * Describes one goal by type, value and timestamp, with an id assigned later and tags that alias
 * the heart-rate tag list.
 */
package com.tellalio.android.argus.diabetesCalendar

open class GoalMetadata(val type: String, var value:Double, val timestamp:Long){

    lateinit var id: String
    var heartRateTags: List<String> = emptyList()
    var tags: List<String>
        get() = heartRateTags
        set(value) {
            heartRateTags = value
        }

    override fun toString(): String {
        return "GoalMetadata(type='$type', value=$value)"
    }

    open fun isCompleted():Boolean{
        return false
    }
    /**
     * Reading id before it is set throws, so callers can check here first.
     */
    fun isIdInitialized():Boolean{
        return this::id.isInitialized
    }
}
