package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Implementation of the parent class, {@link BaseUrlInterceptor}. This class handles
 * a url to intercept sharing actions on WebIntegration pages. Every native share action,
 * which should be handled by application, has a specific element in url. If so, an action
 * will be executed.
 *
*/
public class SharerUrlInterceptor extends BaseUrlInterceptor<String> {

    private static final CharSequence NATIVE_SHARE = "sharenative";

    public SharerUrlInterceptor(Consumer<String> onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        boolean isNativeShare = isNativeShareLink(url);
        if (isNativeShare) {
            onInterceptAction.consume(url);
        }
        return isNativeShare;
    }

    /**
     * Determines whether a url should be handled as a sharing action
     * @param url displayed url
     * @return <code>true</code> if so, <code>false</code> otherwise
     */
    private boolean isNativeShareLink(String url) {
        return url.contains(NATIVE_SHARE);
    }
}
