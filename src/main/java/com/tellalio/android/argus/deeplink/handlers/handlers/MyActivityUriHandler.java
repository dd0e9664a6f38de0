/*
 * For app-scheme "myactivity" links, starts the main screen with a "my activity" tab extra through
 * the shared start helper, passing on the caller's bundle; any other link returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Opens the "my activity" tab of the main screen.
 */
public class MyActivityUriHandler extends UriHandler {

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        final boolean uriHandled;
        if (DeepLinkUtils.isAppScheme(uri) && "myactivity".equalsIgnoreCase(uri.getAuthority())) {
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing main screen back and delivers this
            // intent to it, rather than stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Plain string key and value; the main screen has to read "active tab" and "my
            // activity" with exactly this spelling.
            intent.putExtra("active tab", "my activity");

            ContextUtils.startActivity(context, intent, additionalData);
            uriHandled = true;
        } else {
            uriHandled = false;
        }
        return uriHandled;
    }
}
