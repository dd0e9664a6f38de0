/*
 * Starts the host application's wellness chat activity for app-scheme "lifeCoin" links whose path
 * is exactly "/wellnessChat", ignoring case; other links return false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

/**
 * Opens the wellness chat screen of the host application.
 */
public class LifeCoinWellnessUriHandler extends UriHandler {

    /**
     * Compared against the whole path, so a link with more segments after it does not match.
     */
    private static final String SLASH_PATH_ADD = "/wellnessChat";

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        final boolean uriHandled;
        if (DeepLinkUtils.isAppScheme(uri)
            && ("lifeCoin".equalsIgnoreCase(uri.getAuthority()))
            && SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Only ACTION_MAIN and the explicit component are set; nothing from the link or
                // the additional data is passed on.
                intent.setClassName("com.cyvoria.glucosebuddyfree", "com.tellalio.android.argus.wellness.WellnessChatActivity");
                context.startActivity(intent);
                uriHandled = true;

        } else {
            uriHandled = false;
        }
        return uriHandled;
    }
}
