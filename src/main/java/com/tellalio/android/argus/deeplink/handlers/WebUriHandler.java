/*
 * Opens web pages in the full-screen web view from two URI forms: an app-scheme URI with authority
 * web or secureweb that carries the target in its url query parameter, or a plain http or https
 * URI. Only http and https targets are opened.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.Log;

import java.net.URLDecoder;

public class WebUriHandler extends UriHandler {

    private static final String LOG_TAG = WebUriHandler.class.getSimpleName();

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        boolean uriHandled = false;
        if (DeepLinkUtils.isAppScheme(uri) && isAuthoritySupported(uri)) {
            String embeddedUriString = uri.getQueryParameter("url");
            if (embeddedUriString != null) {
                try {
                    uri = Uri.parse(embeddedUriString);
                    if (isWebScheme(uri)) {
                        FullScreenWebViewActivity.start(context, uri, bundle);
                        uriHandled = true;
                    } else {
                        Log.e(LOG_TAG, "Unsupported scheme in web uri \"" + uri + "\"!");
                    }
                } catch (Throwable t) {
                    // If parsing succeeded, uri already holds the embedded target, so that is the
                    // value logged here.
                    Log.e(LOG_TAG, "Could not handle web uri \"" + uri + "\"!", t);
                }
            }
        } else if (isWebScheme(uri)){
            FullScreenWebViewActivity.start(context, uri, bundle);
            uriHandled = true;
        }
        return uriHandled;
    }

    /**
     * The scheme comparison ignores case, so HTTPS and Http links also count.
     */
    private boolean isWebScheme(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    private boolean isAuthoritySupported(Uri uri) {
        return "web".equalsIgnoreCase(uri.getAuthority()) || "secureweb".equalsIgnoreCase(uri.getAuthority());
    }

}
