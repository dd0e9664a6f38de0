/*
 * Routes a deep link whose authority is open-launcher-signin to one of two screens. With a default
 * session it opens the main screen, and otherwise the authentication screen, passing on the
 * LaunchedFrom query value. It returns true only after one of those activities has been started,
 * and any Throwable is logged and gives false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

public class StartLauncherUrlHandler extends UriHandler {

    private static final String LOG_TAG = StartLauncherUrlHandler.class.getCanonicalName();

    /**
     * Query parameter name read from the incoming URI and handed to the authentication intent.
     */
    private static String LAUNCHED_FROM = "LaunchedFrom";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle params) {
        super.handleUri(context, uri, params);
        boolean handled = false;
        try {
            // Calling equalsIgnoreCase on the literal tolerates a null authority, so URIs without
            // one fall through and return false.
            if ("open-launcher-signin".equalsIgnoreCase(uri.getAuthority())) {
                //If default session already exists.
                if (SessionController.getDefaultSession() != null) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // setFlags replaces any flags on the intent with these two, which ask for the
                    // existing task's activities to be cleared when the main screen opens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );
                    ContextUtils.startActivity(context, intent, params);
                    handled = true;
                } else {
                    // The LaunchedFrom value is null when the link lacks it, and the params ask
                    // for a cleared, new task with no animation.
                    ContextUtils.startActivity(context, AuthenticationActivity.createStartingIntent(
                            context,
                            null,
                            (uri.getQueryParameter(LAUNCHED_FROM) != null) ? uri.getQueryParameter(LAUNCHED_FROM) : null,
                            AuthenticationActivity.Params.CLEAR_TASK,
                            AuthenticationActivity.Params.NEW_TASK,
                            AuthenticationActivity.Params.NO_ANIMATION
                    ), params);
                    handled = true;
                }
            }
        } catch (Throwable e) {
           // If startActivity throws, handled was never set, so the method still reports false.
           Log.e(LOG_TAG, e);
        }
        return handled;
    }
}
