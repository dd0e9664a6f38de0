/*
 * Opens the devices and applications screen for an app-scheme link with authority devices,
 * ignoring case. The one exception is a link whose last path segment is pair. Those devices/pair
 * links are left unmatched here, and SolvobexUriHandler checks for them.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.devices_and_apps.DevicesAndApplicationsActivity
import com.tellalio.android.argus.utils.ContextUtils

/**
 * azumioapp://devices
 */
class DevicesUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)
        // For devices the last segment is null, which is not "pair", so the link matches.
        // devices/list also matches, but devices/pair returns false.
        if (DeepLinkUtils.isAppScheme(uri)
                && AUTHORITY.equals(uri.authority, ignoreCase = true)
                && PATH_SEGMENT_PAIR != uri.lastPathSegment) {
            startDevicesAndApplicationsActivity(context, options)
            return true
        }
        return false
    }

    private fun startDevicesAndApplicationsActivity(context: Context, options: Bundle?) {
        val intent = Intent(context, DevicesAndApplicationsActivity::class.java)
        // NEW_TASK lets the launch succeed when context is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextUtils.startActivity(context, intent, options)
    }

    companion object {
        private const val AUTHORITY = "devices"
        private const val PATH_SEGMENT_PAIR = "pair"
    }
}
