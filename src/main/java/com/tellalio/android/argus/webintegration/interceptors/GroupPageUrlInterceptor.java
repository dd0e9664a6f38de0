package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Implementation of {@link BaseUrlInterceptor} for intercepting url of group page
 * with specific group id
 *
*/
public class GroupPageUrlInterceptor extends BaseUrlInterceptor {

    public GroupPageUrlInterceptor(Consumer onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        if (url.contains("/group/")) {
            onInterceptAction.consume(null);
            return true;
        }
        return false;
    }
}
