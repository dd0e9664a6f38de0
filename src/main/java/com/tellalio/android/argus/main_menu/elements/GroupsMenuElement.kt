/*
 * Menu entry for groups that opens the build-configured groups URL in a fullscreen web view. A tap
 * reuses deepLinkUri as its target, so the two always match.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity

class GroupsMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.menu_groups)
    }

    override fun deepLinkUri(): Uri? {
        return BuildConfig.GROUPS_URL
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun getDrawableName(): String =
        "argus-groups-on"

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        // Passes false as the second argument, where the articles entry passes true to the same
        // starter.
        CustomFragmentFullscreenWebViewActivity.start(
            deepLinkUri(),
            false,
        )
    }

}
