/*
 * Posts a close-web-view event when an app-scheme link carries the close_safari parameter and that
 * value passes the non-empty check; otherwise the link is left unhandled.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.TextUtils;

public class CloseWebviewHandler extends UriHandler {

    private static final String VALUE = "close_safari";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
        super.handleUri(context, uri, startAnimationBundle);

        boolean isDeepLinkHandled;
        boolean isAppScheme = DeepLinkUtils.isAppScheme(uri);
        if (isAppScheme && "".equalsIgnoreCase(uri.getAuthority())) {
            // Only whether the parameter passes the emptiness check matters; its content is not
            // otherwise read.
            boolean isCloseCommand = !TextUtils.isEmpty(uri.getQueryParameter(VALUE));
            if (isCloseCommand) {
                // The close request goes out through the app event bus with the current context,
                // and the link counts as handled right away.
                TellalioEventBus.closeWebView(context);

                isDeepLinkHandled = true;
            } else {
                isDeepLinkHandled = false;
            }
        } else {
            isDeepLinkHandled = false;
        }
        return isDeepLinkHandled;
    }
}
