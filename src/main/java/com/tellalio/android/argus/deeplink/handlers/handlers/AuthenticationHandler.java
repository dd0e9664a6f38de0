/*
 * Sends the user to the sign-in screen whenever no default session exists, whatever the link's
 * scheme or authority. When a session is present, the link is left unhandled and false is
 * returned.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

public class AuthenticationHandler extends UriHandler {

    private static final String LOG_TAG = AuthenticationHandler.class.getName();
    private static final String LAUNCHED_FROM = "LaunchedFrom";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
        super.handleUri(context, uri, startAnimationBundle);

        boolean isDeepLinkHandled = false;
        try {
            boolean isSessionPresent = SessionController.getDefaultSession() != null;
            if (!isSessionPresent) {
                // Only the presence of LaunchedFrom matters: any value yields the same upper-cased
                // marker, and a missing parameter yields null.
                String launchedFrom = uri.getQueryParameter(LAUNCHED_FROM) != null ? "ihr".toUpperCase() : null;
                // The three Params values and the null second argument are handed to the
                // activity's own intent factory, which builds the flags for this launch.
                Intent intent = AuthenticationActivity.createStartingIntent(context, null, launchedFrom,
                        AuthenticationActivity.Params.CLEAR_TASK, AuthenticationActivity.Params.NEW_TASK,
                        AuthenticationActivity.Params.NO_ANIMATION);
                ContextUtils.startActivity(context, intent, startAnimationBundle);
                isDeepLinkHandled = true;
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, t);
        }
        return isDeepLinkHandled;
    }
}
