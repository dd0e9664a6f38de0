/*
 * Starts the holiday setup activity only for a link equal to DeepLinkUtils.URI_PROMOTION_SETUP.
 * The activity class comes from the application object, so the application context must be a
 * BaseApplication.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.utils.ContextUtils

class HolidayPromotionUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)

        // Uri equality compares the full string form, so an added query parameter or a change of
        // case makes this false.
        if (DeepLinkUtils.URI_PROMOTION_SETUP == uri) {
            ContextUtils.startActivity(context,
                    Intent(context, (context.applicationContext as BaseApplication).provideHolidaySetupActivity()),
                    options)
            return true
        }
        return false
    }
}
