/*
 * When no session exists, takes the "code" query parameter of an app-scheme "token" link. It
 * starts the onboarding activity of the host application with that code as the "token" extra.
 * Links without a code, and links that arrive while a session exists, return false and are left to
 * other handlers.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

/**
 * Performs authentication using token provided from LifeCoin if user isn't logged in yet.
 */
public class LifeCoinTokenAuthenticationHandler extends UriHandler {

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        final boolean uriHandled;
        // Because of the session check, a token link for a user who is already logged in falls
        // through unhandled and does not restart onboarding.
        if (DeepLinkUtils.isAppScheme(uri) && ("token".equalsIgnoreCase(uri.getAuthority())) && SessionController.getDefaultSession() ==null) {
            String token = uri.getQueryParameter("code");
            if (token == null) {
                uriHandled = false;
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("token", token);
                // With CLEAR_TOP and SINGLE_TOP, an onboarding screen already in the task is
                // brought back, and the token is delivered to it through onNewIntent instead of a
                // new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The component is named explicitly by package and class name; startActivity
                // throws if no such activity exists.
                intent.setClassName("com.cyvoria.glucosebuddyfree", "com.tellalio.android.argus.onboarding.OnBoardingActivity");    // host application
                context.startActivity(intent);
                uriHandled = true;
            }
        } else {
            uriHandled = false;
        }
        return uriHandled;
    }
}
