package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Implementation of {@link BaseUrlInterceptor} for intercepting a url
 * for opening a form to create a workout group
 *
*/
public class CreateGroupUrlInterceptor extends BaseUrlInterceptor {

    public CreateGroupUrlInterceptor(Consumer onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        if (url != null && url.contains("create")) {
            onInterceptAction.consume(null);
            return true;
        }
        return false;
    }
}
