/*
 * Describes the workout plan menu entry: always enabled, white text and no deep link, with a click
 * that starts WorkoutPlanActivity.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity

class WorkoutPlanMenuElement : MenuElement() {

    override fun getCaption(context: Context): CharSequence {
        // A literal rather than a resource, so the caption is the same in every locale.
        return "Workout Plan"
    }

    override fun getDrawableName(): String {
        return "workout"
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun executeOnClick(activity: Activity) {
        val i = Intent(activity, WorkoutPlanActivity::class.java)
        // Adds FLAG_ACTIVITY_NEW_TASK, which the other menu elements here do not set.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(i)
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun deepLinkUri(): Uri? {
        return null
    }
}
