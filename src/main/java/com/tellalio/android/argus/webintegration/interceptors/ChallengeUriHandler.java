package com.tellalio.android.argus.webintegration.interceptors;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

import java.util.List;

/**
 * A class to handle intercepting of challenges deeplinks
 * and start a Webview for it.
 *
*/
public class ChallengeUriHandler extends UriHandler {

    private static final String TAG = ChallengeUriHandler.class.getSimpleName();
    private static final String PART_COMMENTS = "commentsSubject";
    private static final String PARAM_CHAT = "chat";
    private static final String DESTINATION_OVERVIEW = "overview";

    /**
     * Handles deeplink, creates a correctly formatted url and opens it.
     */
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        if (DeepLinkUtils.isAppScheme(uri)) {
            String host = uri.getAuthority();
            if ("challenge".equalsIgnoreCase(host)) {
                CustomFragmentFullscreenWebViewActivity.start(getChallengeUri(uri), false);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces uri string template with desired values
     * @param uri a deeplink
     * @return a correct uri
     */
    public Uri getChallengeUri(Uri uri) {
        StringBuffer urlTemplate = new StringBuffer("%s/%s/%s/%s?chromeless");
        List<String> parts = uri.getPathSegments();
        String id = parts != null && !parts.isEmpty() ? parts.get(0) : "";
        if (parts != null && parts.size() == 2 && PART_COMMENTS.equals(parts.get(1))) {
            urlTemplate.append('&').append(PARAM_CHAT);
        }
        String url = String.format(urlTemplate.toString(), BuildConfig.TELLALIO_HOME, "challenge", id, DESTINATION_OVERVIEW);
        Log.d(TAG, url);
        return Uri.parse(url);
    }
}
