/*
 * Menu entry for challenges that opens its build-configured URL in a fullscreen web view. The same
 * value is returned by deepLinkUri and used on a tap, so the advertised link and the click target
 * always match.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity

class ChallengesMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.menu_challenges)
    }

    override fun deepLinkUri(): Uri? {
        return BuildConfig.CHALLENGES_URL
    }

    override fun getDrawableName(): String =
        "argus-nav-challenges-off-2"

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        // Only the URI is handed to the web view starter; the tapping activity is not passed.
        CustomFragmentFullscreenWebViewActivity.start(deepLinkUri())
    }
}
