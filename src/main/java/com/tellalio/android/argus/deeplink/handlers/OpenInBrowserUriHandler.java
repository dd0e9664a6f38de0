/*
 * Strips an openurl: prefix from the URI text and hands the rest to the external browser helper,
 * reporting the URI as handled.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellalio.android.argus.utils.IntentUtils;

public class OpenInBrowserUriHandler extends UriHandler {

    private static final String OPEN_URL_SCHEMA = "openurl:";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        boolean uriHandled = false;
        if (uri == null) return uriHandled;

        final String uriString = uri.toString();

        if (!TextUtils.isEmpty(uriString) && uriString.startsWith(OPEN_URL_SCHEMA)) {
            String urlWithoutPrefix = uriString.substring(OPEN_URL_SCHEMA.length());
            IntentUtils.openLinkInExternallBrowser(context, Uri.parse(urlWithoutPrefix));

            uriHandled = true;
        }

        return uriHandled;
    }
}
