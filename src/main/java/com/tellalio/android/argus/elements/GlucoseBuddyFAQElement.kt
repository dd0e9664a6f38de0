/*
 * Main-menu entry that is always enabled, draws white text with the "argus-custom" drawable, has
 * no deep link, and opens GlucoseBuddyFAQ when clicked.
 */
package com.tellalio.android.argus.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.elements.MenuElement
import com.tellalio.android.argus.moreTab.GlucoseBuddyFAQ

class GlucoseBuddyFAQElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        // The context argument is unused here; the caption is resolved through getString instead.
        return getString(R.string.glucose_buddy_update)
    }

    override fun deepLinkUri(): Uri? = null

    override fun getDrawableName(): String = "argus-custom"

    override fun isEnabled(): Boolean = true

    override fun textColor() = Color.WHITE

    override fun executeOnClick(activity: Activity) {
        GlucoseBuddyFAQ.start(activity)
    }
}
