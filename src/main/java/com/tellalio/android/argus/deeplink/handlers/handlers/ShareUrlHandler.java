/*
 * For app-scheme "share" links, builds a share intent whose message is the "value" query
 * parameter. It shows the system chooser with the app's share caption; other links return false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ShareIntentBuilder;

public class ShareUrlHandler extends UriHandler {

    private static final String VALUE = "value";

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        final boolean uriHandled;
        if (DeepLinkUtils.isAppScheme(uri) && ("share".equalsIgnoreCase(uri.getAuthority()))) {
            // getQueryParameter returns the decoded value, or null when the parameter is absent;
            // either is passed to the builder as is.
            String message = uri.getQueryParameter(VALUE);

            Intent shareIntent = new ShareIntentBuilder()
                .setMessage(message)
                .build();

            // Wrapping the intent in a chooser makes the system show the app picker each time
            // instead of using a default target.
            Intent finalIntent = Intent.createChooser(shareIntent, context.getString(R.string.sharing_share_via_caption));
            context.startActivity(finalIntent);

            uriHandled = true;
        } else {
            uriHandled = false;
        }
        return uriHandled;
    }
}
