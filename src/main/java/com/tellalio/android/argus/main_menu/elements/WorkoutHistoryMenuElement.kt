/*
 * Describes the workout history entry of the main menu: a click opens InsightsActivity through a
 * plain explicit Intent, the caption comes from a string resource, and the entry is always
 * enabled, white-texted and without a deep link.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.argus.R
import com.tellalio.android.argus.insights.InsightsActivity

class WorkoutHistoryMenuElement : MenuElement() {

    override fun getCaption(context: Context): CharSequence {
        return context.getText(R.string.workout_history_menu_element)
    }

    /**
     * Shares this drawable name with WorkoutPlanMenuElement.
     */
    override fun getDrawableName(): String {
        return "workout"
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun executeOnClick(activity: Activity) {
        activity.startActivity(Intent(activity, InsightsActivity::class.java))
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun deepLinkUri(): Uri? {
        return null
    }
}
