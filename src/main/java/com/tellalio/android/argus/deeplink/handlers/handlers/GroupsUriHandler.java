/*
 * Turns app-scheme "group" and "groups" links into web addresses under the configured home URL. It
 * opens them in the full-screen web view with a "chromeless" query flag. A "group" link whose path
 * contains "pending" is rebuilt from the "pending" part of its path onward under "/groups/". Every
 * other matching link keeps its authority, path and query.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

public class GroupsUriHandler extends UriHandler {

    private static final String PENDING = "pending";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);

        if (DeepLinkUtils.isAppScheme(uri) && "group".equalsIgnoreCase(uri.getAuthority())) {
            System.out.println(uri);
            Log.e("TAG", uri.toString());
            CustomFragmentFullscreenWebViewActivity.start(
                uri.getPath().contains(PENDING) ?
                    getGroupPendingUri(uri) :
                    createBasicGroupUri(uri)
            );
            return true;
        }

       if (DeepLinkUtils.isAppScheme(uri) && "groups".equalsIgnoreCase(uri.getAuthority())) {
            Log.e("TAG", uri.toString());
            CustomFragmentFullscreenWebViewActivity.start(createBasicGroupUri(uri));
            return true;
        }

        return false;
    }

    /**
     * Keeps the path from the first "pending" onward. For path "/7/pending/3" the result is HOME +
     * "/groups/pending/3?chromeless".
     */
    private Uri getGroupPendingUri(Uri uri) {
        String url = uri.getPath();

        String pendingPath = url.substring(url.indexOf(PENDING));

        url = BuildConfig.TELLALIO_HOME + "/groups/" + pendingPath + "?chromeless";

        return Uri.parse(url);
    }

    private Uri createBasicGroupUri(@NonNull Uri uri){
        String url = uri.toString();

        url = url.substring(url.indexOf(uri.getAuthority(), uri.getScheme().length()));
        // Uses "&" when the link already has a query, so the example above becomes HOME +
        // "/groups/5?x=1&chromeless".
        url = BuildConfig.TELLALIO_HOME + "/" + url + (uri.getEncodedQuery() != null ? "&" : "?") + "chromeless";

        return Uri.parse(url);
    }
}
