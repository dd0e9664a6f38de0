/*
 * Recognises app-scheme "checkins" links with path "/add" and a "type" of "heartrate". It
 * URL-decodes the "tags" parameter and parses it as a JSON array of strings with the shared object
 * mapper. Both branches return false, so the link is never marked handled and other handlers still
 * receive it.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.net.URLDecoder;

public class HeartRateUriHandler extends UriHandler {
    private static final String LOG_TAG = "HeartRateUriHandler";
    private static final String SLASH_PATH_ADD = "/add";

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        final boolean uriHandled;
        // The path must equal "/add", ignoring case; "/add/" or "/add/x" does not match.
        if (DeepLinkUtils.isAppScheme(uri) && ("checkins".equalsIgnoreCase(uri.getAuthority())) && SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {
            String type = uri.getQueryParameter("type");// only heartrate is handled
            String subtype = uri.getQueryParameter("subtype");
            String tags = uri.getQueryParameter("tags");// in a json array but needs to be a list of string (can be url encoded)
            // The type comparison is case-sensitive, unlike the authority check. A missing or
            // empty "tags" value skips decoding entirely.
            if (type != null && "heartrate".equals(type) && tags != null && tags.length() > 0) {
                try {
                    // An encoded value such as "%5B%22a%22%5D" becomes ["a"] before JSON parsing.
                    // URLDecoder also turns "+" into a space.
                    tags = URLDecoder.decode(tags, "UTF-8");
                    String[] tagArray = ObjectMapperProvider.getSharedJsonInstance().readValue(tags, String[].class);
                    // TODO: not implemented yet
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not decode tags from \"" + tags + "\"");
                }
            }
            uriHandled = false;
        } else {
            uriHandled = false;
        }
        return uriHandled;
    }
}
