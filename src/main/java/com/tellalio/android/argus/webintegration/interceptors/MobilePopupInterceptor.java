/*
 * Flags a URL for popup handling when it contains any of four substrings. The substrings are
 * checked in list order, and the action fires with null on the first hit.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

import java.util.Arrays;
import java.util.List;

/**
 * Intercepts a url, that should be opened as a mobile popup
 *
*/
public class MobilePopupInterceptor extends BaseUrlInterceptor {

    /**
     * These are plain substring keys, so "/groups/create" matches on "create" and any URL
     * containing "chat" anywhere matches as well.
     */
    private List<String> mobilePopupParams = Arrays.asList("chat", "inviteUsers", "sharer", "create");

    public MobilePopupInterceptor(Consumer onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        for (String param : mobilePopupParams){
            if (url.contains(param)) {
                onInterceptAction.consume(null);
                return true;
            }
        }
        return false;
    }
}
