/*
 * Opens the payment web screen for two kinds of deep link. An https link is opened as it is. An
 * app-scheme link whose authority is web or secureweb must carry a url query parameter holding an
 * http or https address, and that inner address is opened instead. handleUri returns true only
 * when it has started the screen; false leaves the link unhandled.
 */
package com.tellalio.android.argus.deeplink.handlers

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.coaching.diabetesCoaching.payment.DiabetesCoachingPaymentActivity
import com.tellalio.android.argus.deeplink.DeepLinkUtils

import java.net.URLDecoder

/**
 *
 * azumioapp://web/?url=
 * azumioapp://secureweb/?url=
 */
class PaymentWebUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)
        // The context must be an Activity. The cast runs before any check, so any other Context
        // throws ClassCastException, even for links this handler would reject.
        val activity = context as Activity

        // Any link that is not an app-scheme web or secureweb link comes here. It is accepted only
        // when its own scheme is https, ignoring case, so http and custom schemes return false.
        if (!(DeepLinkUtils.isAppScheme(uri) && isAuthoritySupported(uri))) {
            if(!"https".equals(uri.scheme,true)){
                return false
            }
            startWebView(activity,uri)
            return true
        }
        // A missing url parameter returns false.
        val uriWithParams = uri.getQueryParameter("url")?: return false
        val urlValue = uriWithParams;
        val newUri = Uri.parse(urlValue);
        // The inner address may be http or https, unlike the direct branch above, which takes only
        // https.
        if (!isWebScheme(newUri)) {
            return false
        }

        startWebView(activity,newUri)
        return true
    }

    private fun startWebView(activity: Activity,uri :Uri){
        DiabetesCoachingPaymentActivity.start(activity, uri)

    }

    private fun isWebScheme(uri: Uri): Boolean {
        return "https".equals(uri.scheme, ignoreCase = true)
                || "http".equals(uri.scheme, ignoreCase = true)
    }

    /**
     * A link with no authority compares as null and yields false.
     */
    private fun isAuthoritySupported(uri: Uri): Boolean {
        return uri.authority.equals("web",ignoreCase = true)
                || uri.authority.equals("secureweb",ignoreCase = true)
    }
}
