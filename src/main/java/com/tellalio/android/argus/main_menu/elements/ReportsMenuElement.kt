/*
 * Describes the reports entry of the main menu as a MenuElement: its caption comes from a string
 * resource and its drawable is looked up by name. It has white text, is always enabled and has no
 * deep link, and a click hands the activity to ReportsActivity.startForGB.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.argus.R
import com.tellalio.android.argus.reports.ReportsActivity

class ReportsMenuElement : MenuElement() {

    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.reports_menu_item_title)
    }

    override fun getDrawableName(): String {
        return "argus-payment-processing"
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun executeOnClick(activity: Activity) {
        ReportsActivity.startForGB(activity)
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun deepLinkUri(): Uri? {
        return null
    }
}
