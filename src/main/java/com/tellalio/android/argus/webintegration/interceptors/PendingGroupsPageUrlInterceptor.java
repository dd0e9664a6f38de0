package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Implementation of {@link BaseUrlInterceptor}. Intercepts url to open page,
 * that contains workout groups, that user invited to.
 *
*/
public class PendingGroupsPageUrlInterceptor extends BaseUrlInterceptor {
    public PendingGroupsPageUrlInterceptor(Consumer onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        if (url.contains("/groups") &&url.contains("pending")) {
            onInterceptAction.consume(null);
            return true;
        }
        return false;
    }
}
