/*
 * Matches the groups overview URL, meaning "/groups" is present and "create" is absent, and fires
 * the action with null.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Implementation of {@link BaseUrlInterceptor} for intercepting group main
 * page url.
 *
*/
public class GroupsPageUrlInterceptor extends BaseUrlInterceptor {

    public GroupsPageUrlInterceptor(Consumer onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        // "/groups/pending" satisfies this test too, so any URL that
        // PendingGroupsPageUrlInterceptor accepts is also accepted here.
        if (url.contains("/groups") && !url.contains("create")) {
            onInterceptAction.consume(null);
            return true;
        }
        return false;
    }
}
