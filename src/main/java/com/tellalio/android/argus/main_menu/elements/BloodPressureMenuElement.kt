/*
 * Menu entry that opens the blood pressure history screen. Its caption comes from a string
 * resource, its text is white and it is always enabled. It reports no deep link, so a tap is the
 * only way in.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.R
import com.tellalio.android.argus.bloodpressure.BloodPressureHistoryActivity

class BloodPressureMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getText(R.string.blood_pressure_menu_element)
    }

    override fun getDrawableName(): String =
        "GB-bloodpressure"

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun isEnabled(): Boolean =
        true

    override fun deepLinkUri(): Uri? {
        return null
    }

    /**
     * Passes the tapping activity to the history screen's own start helper, which builds the
     * launch.
     */
    override fun executeOnClick(activity: Activity) {
        BloodPressureHistoryActivity.start(activity)
    }

}
