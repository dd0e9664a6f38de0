/*
 * Describes the settings entry of the main menu: a click starts SettingsActivity from the given
 * activity with a plain explicit Intent, and the entry is always enabled, draws white text and
 * offers no deep link.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.argus.R
import com.tellalio.android.argus.settings.SettingsActivity

class SettingsMenuElement : MenuElement() {

    /**
     * getText keeps any styling in the resource, unlike getString.
     */
    override fun getCaption(context: Context): CharSequence {
        return context.getText(R.string.activity_title_settings)
    }

    override fun getDrawableName(): String {
        return "settings"
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun executeOnClick(activity: Activity) {
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun deepLinkUri(): Uri? {
        return null
    }
}
