/*
 * Menu entry for goals with a fixed caption, white text, an always-enabled state and no deep link.
 * A tap passes the tapping activity to the goals screen's own start helper.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.goals.GoalsActivity

class GoalsMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return "Goals"
    }

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun getDrawableName(): String =
        "goals"

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        GoalsActivity.start(activity)
    }

}
