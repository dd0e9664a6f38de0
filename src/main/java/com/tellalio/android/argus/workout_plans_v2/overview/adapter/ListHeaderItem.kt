/*
 * List header row holding duration and calorie texts, both empty by default.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

class ListHeaderItem : ListItem() {
    var duration = ""
    var calories = ""

    override val type: Int
        get() = TYPE_LIST_HEADER
}
