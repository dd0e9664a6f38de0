/*
 * Opens a full-screen web view for links whose scheme is OpenURL, ignoring case. Everything after
 * the first colon becomes the address to load.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.FullScreenWebViewActivity
import com.tellalio.android.argus.deeplink.handlers.UriHandler

class FitBitUriHandler :UriHandler(){

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)
        val scheme = uri.scheme
        if(scheme.equals(SCHEME_INTERNAL,ignoreCase = true)){
            val uriParam = uri.toString()
            val params = uriParam.split(SEPARATOR, limit = 2).toTypedArray()
            FullScreenWebViewActivity.start(context, Uri.parse(params[1]),options)
            return true
        }
        return false
    }

    companion object{
        private const val SEPARATOR = ":"
        private const val SCHEME_INTERNAL = "OpenURL"
    }
}
