/*
 * Opens ProviderCodeSetUpActivity, passing true, when an app-scheme link with authority settings
 * equals DeepLinkUtils.URI_PROMO_CODE.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler

class PromoCodeUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)

        // All three conditions must hold. The final equality compares the whole string, so a
        // different path or an added query is refused.
        if ((DeepLinkUtils.isAppScheme(uri))
                && AUTHORITY.equals(uri.authority, ignoreCase = true)
                && DeepLinkUtils.URI_PROMO_CODE == uri) {
            ProviderCodeSetUpActivity.start(context, true)
            return true
        }
        return false
    }

    companion object {
        private const val AUTHORITY = "settings"
    }
}
