/*
 * Three modes for grouping insight items: none, by day, by month.
 */
package com.tellalio.android.argus.insights

enum class GroupingType {
    NONE,
    BY_DAY,
    BY_MONTH,
}
