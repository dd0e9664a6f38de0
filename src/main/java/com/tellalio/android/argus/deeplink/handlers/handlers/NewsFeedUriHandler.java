/*
 * Routes app-scheme "newsfeed" links. With no path it opens the news feed tab of the main screen.
 * Otherwise the first path segment is a check-in key split on underscores into user and check-in
 * ids, and type and subtype come from query-style pairs in the URI fragment. A three-part key with
 * a type other than "drink" opens the check-in detail screen, and a second segment "comments"
 * opens likes and comments; both screens can start for one link. A link with a path that meets
 * neither condition returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;

import java.util.List;

/**
 * Handler for news feed links: opens a check-in, its comments or the news feed tab.
 */

public class NewsFeedUriHandler extends UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context,@NonNull Uri uri, @Nullable Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        boolean isHandled = false;
        if (DeepLinkUtils.isAppScheme(uri) && ("newsfeed".equalsIgnoreCase(uri.getAuthority()))) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 0) {
                String checkInKey = pathSegments.get(0);
                String fragment =  uri.getFragment();
                // Uri does not parse the fragment as a query, so the fragment is wrapped as the
                // query of a throwaway URI to reuse getQueryParameter. A link ending
                // "#type=food&subtype=x" gives type "food" and subtype "x".
                Uri fragmentUri = new Uri.Builder().authority("newsfeed").encodedQuery(fragment).build();
                String checkInType = fragmentUri.getQueryParameter("type");
                String checkInSubType = fragmentUri.getQueryParameter("subtype");
                // Only a key with exactly three parts sets the ids: "p_12_34" gives user "12" and
                // check-in "34", while "12_34" or "a_b_c_d" leaves both null.
                String[] split = checkInKey.split("[_]");
                String userId = null;
                String checkInId = null;
                if (split.length == 3) {
                    userId = split[1];
                    checkInId = split[2];
                }
                // Drink check-ins never open the detail screen here, and a missing type or user id
                // skips it too.
                if (userId != null && checkInType != null && !checkInType.equals("drink")) {
                    CheckinDetailActivity.start(context, checkInType, checkInSubType, userId, checkInId, additionalData);
                    isHandled = true;
                }
                if (pathSegments.size() > 1) {
                    String secondSegment = pathSegments.get(1);
                    if (secondSegment.equals("comments")) {
                        // Gets the full key and a check-in id that may be null, and runs even when
                        // the detail screen was already started above.
                        LikesAndCommentsDetailsActivity.startFromEndPoint(EndPointType.NEWS_FEED, checkInKey, checkInType, checkInSubType, checkInId, context, additionalData);
                        isHandled = true;
                    }
                }
            } else {
                // No path segments means the link addresses the feed itself, so the main screen
                // opens on its "news feed" tab.
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("active tab", "news feed");

                ContextUtils.startActivity(context, intent, additionalData);
                isHandled = true;
            }
        }
        return isHandled;
    }

}
