/*
 * Footer row; its text, empty by default, fills the rest time field.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

class FooterItem: ListItem() {
    var text = ""

    override val type: Int
    get() = TYPE_FOOTER
}
