/*
 * Abstract timeline point holding a value, timestamp and color; each subclass supplies its own
 * max.
 */
package com.tellalio.android.argus.glucose.customview.timeline

abstract class TimelineDot (val value: Int, val timestamp: Long, val color : Int)  {
    open abstract val max: Float
}
