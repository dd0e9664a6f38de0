/*
 * Menu entry for charts and trends that reports itself as disabled and has no deep link. A tap
 * only shows its caption as a long toast.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.widget.Toast

class ChartsAndTrendsMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return "Charts & Trends"
    }

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun getDrawableName(): String =
        "trends"

    override fun isEnabled(): Boolean =
        false

    override fun executeOnClick(activity: Activity) {
        // getCaption ignores its context, so the toast always shows the fixed text "Charts &
        // Trends".
        Toast.makeText(activity, getCaption(activity), Toast.LENGTH_LONG).show()
    }
}
