/*
 * Base for workout detail rows. The four codes below are returned by the subclasses and used
 * directly as RecyclerView view types.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

abstract class ListItem {
    abstract val type: Int

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_EXERCISE = 1
        const val TYPE_FOOTER = 2
        const val TYPE_LIST_HEADER = 3
    }
}
