/*
 * Opens the user details screen for app-scheme URIs with authority user, taking the user id from
 * the first path segment and passing the caller's bundle on to the start.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.ContextUtils;

import java.util.List;

public class UserUriHandler extends UriHandler {

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        boolean uriHandled = false;
        if (DeepLinkUtils.isAppScheme(uri) && "user".equalsIgnoreCase(uri.getAuthority())) {
            final List<String> pathSegments = uri.getPathSegments();
            // For a path of /42/posts the id is 42 and later segments are ignored; a URI with no
            // path returns false.
            if (pathSegments != null && !pathSegments.isEmpty()) {
                String userId = pathSegments.get(0);
                Intent intent = new Intent(context, UserDetailsActivity.class);
                intent.putExtra("USER_ID_KEY", userId);
                ContextUtils.startActivity(context, intent, bundle);
                uriHandled = true;
            }
        }
        return uriHandled;
    }
}
