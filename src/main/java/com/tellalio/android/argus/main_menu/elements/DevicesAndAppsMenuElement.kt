/*
 * Menu entry for devices and applications that reports no deep link of its own. On a tap it hands
 * a fixed devices URI to the deep-link parsing activity, so the screen is reached through the
 * app's deep-link routing instead of a direct start.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.R
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity

class DevicesAndAppsMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getText(R.string.activity_title_devices_and_applications)
    }

    override fun getDrawableName(): String =
        "devices-apps"

    override fun isEnabled(): Boolean =
        true

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun executeOnClick(activity: Activity) {
        ParseDeepLinkActivity.launchDeepLinkActivity(activity, DeepLinkUtils.URI_DEVICES)
    }

}
