/*
 * Starts PremiumTrialActivity for an app-scheme link with authority premium that also equals
 * DeepLinkUtils.URI_PRIMIUM_TRIAL exactly. Debug logs mark how far the checks got.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.main_menu.PremiumTrialActivity
import com.tellalio.android.argus.utils.Log

class PremiumTrialUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)
        Log.d(TAG, "before checking appscheme")
        if (DeepLinkUtils.isAppScheme(uri)
                && AUTHORITY.equals(uri.authority, ignoreCase = true)) {
            Log.d(TAG,"before checking uri")
            // The exact match means a premium link with another path or any query returns false.
            if (DeepLinkUtils.URI_PRIMIUM_TRIAL == uri) {
                Log.d(TAG,"before starting premium trial")

                PremiumTrialActivity.start(context,options)
                return true
                }
            }
        
        return false
    }

    companion object {
        private const val AUTHORITY = "premium"
        private val  TAG = "PremiumTrialUriHandler"
    }
}
