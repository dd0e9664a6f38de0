/*
 * Menu entry that opens the body weight screen when tapped, with a resource caption, white text
 * and an always-enabled state. It reports a deep link read from build configuration, but a tap
 * starts the activity directly instead of following that link.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.bodyweight.BodyWeightActivity

class BodyWeightMenuElement : MenuElement() {
    private var mContext: Context? = null

    override fun getCaption(context: Context): CharSequence {
        // Keeps the context from the most recent caption request; it stays null until getCaption
        // has run once.
        mContext = context
        return context.getString(R.string.menu_body_weight)
    }

    override fun deepLinkUri(): Uri? {
        return BuildConfig.GROUPS_URL

    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun getDrawableName(): String =
        "argus-body-metrics"

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        BodyWeightActivity.start(activity)
    }

}
