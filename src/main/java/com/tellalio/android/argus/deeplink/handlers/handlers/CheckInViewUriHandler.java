/*
 * Opens check-in screens from checkin deep links. When the link has a path, the first segment is
 * the server id, the fragment carries type and subtype as query-style pairs, and a comments second
 * segment opens the likes-and-comments screen. Without a path, the id, type and owner come from
 * query parameters, and only links carrying LaunchedFrom are handled.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

import java.util.List;

public class CheckInViewUriHandler extends UriHandler {

    private static String CHECKIN_ID = "CheckinId";
    private static String CHECKIN_USERID = "Checkin_UserId";
    private static String LAUNCHED_FROM = "LaunchedFrom";


    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
        super.handleUri(context, uri, startAnimationBundle);

        boolean isDeepLinkHandled = false;
        boolean isAppScheme = DeepLinkUtils.isAppScheme(uri);
        if (isAppScheme && "checkin".equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 0) {
                String checkInServerId = pathSegments.get(0);
                String fragment = uri.getFragment();
                // Wraps the fragment as the query of a throwaway Uri so getQueryParameter can
                // decode it; for example, the fragment type=workout&subtype=run yields type
                // workout and subtype run.
                Uri fragmentUri = new Uri.Builder().authority("checkin").encodedQuery(fragment).build();
                String type = fragmentUri.getQueryParameter("type");
                String subType = fragmentUri.getQueryParameter("subtype");

                // With a null type the detail screen is skipped, and the link counts as handled
                // only if the comments segment follows.
                if (type != null) {
                    // FIXME - handle drinks deep links
                    if (!type.equals("drink")) {
                        CheckinDetailActivity.start(context, type, subType, checkInServerId, null, startAnimationBundle);
                        isDeepLinkHandled = true;
                    }
                }

                // This check is independent of the block above, so a non-drink type followed by
                // comments starts both the detail screen and the comments screen.
                if (pathSegments.size() > 1) {
                    if (pathSegments.get(1).equals("comments")) {
                        LikesAndCommentsDetailsActivity.startFromEndPoint(EndPointType.CHECK_IN, checkInServerId, type, subType, null, context,
                                startAnimationBundle);
                        isDeepLinkHandled = true;
                    }
                }
            } else if (uri.getQueryParameter(LAUNCHED_FROM) != null) {

                String type = uri.getQueryParameter("type");
                String id = uri.getQueryParameter(CHECKIN_ID);
                String ownerId = uri.getQueryParameter(CHECKIN_USERID);

                // A present, non-empty id selects the four-argument start with id and owner;
                // otherwise the five-argument overload receives the owner id in third position.
                if (id != null && id.length() > 0){
                    CheckinDetailActivity.start(
                            type,
                            null,
                            id,
                            ownerId
                    );

                } else {

                    CheckinDetailActivity.start(
                            type,
                            null,
                            ownerId,
                            "",
                            ""
                    );
                }

                // Reached from both branches, so any LaunchedFrom link without path segments is
                // reported as handled.
                isDeepLinkHandled = true;
            }
        }
        return isDeepLinkHandled;
    }
}
