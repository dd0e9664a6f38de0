/*
 * Menu entry for the premium purchase screen, drawn in an orange text color while every other
 * entry here uses white. A tap first logs the selection to Facebook app events and to a CleverTap
 * logger, both tagged with the more-screen menu as the source. It then starts the purchase screen
 * with SINGLE_TOP.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.facebook.appevents.AppEventsLogger

class PremiumMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.premium)
    }

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun textColor(): Int {
        // Color.rgb sets alpha to 255, so the color is fully opaque.
        return Color.rgb(243, 174, 60)
    }

    override fun getDrawableName(): String =
        "premium"

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        val logger = AppEventsLogger.newLogger(activity)
        val cleverTapEventsLogger = CleverTapEventsLogger()
        // Both events are logged before the screen starts, so a selection is recorded even if the
        // launch does not complete.
        val bundle = Bundle()
        bundle.putString("Selection Screen", "More Screen - Menu")
        logger.logEvent("AA_Application Premium Select", bundle)
        cleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", "More Screen - Menu")
        PremiumPurchaseActivity.start(activity, Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

}
