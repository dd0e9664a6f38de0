/*
 * Header row; its text, empty by default, fills the set count field.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

class HeaderItem: ListItem() {
    var text = ""

    override val type: Int
        get() = TYPE_HEADER
}
