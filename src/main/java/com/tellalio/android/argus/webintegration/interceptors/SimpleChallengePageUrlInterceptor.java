/*
 * Matches any URL containing "challenge" and fires the action with null.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Implementation of {@link BaseUrlInterceptor} for intercepting specific
 * challenge url.
 *
*/
public class SimpleChallengePageUrlInterceptor extends BaseUrlInterceptor<Object> {

    private static final CharSequence CHALLENGE = "challenge";
    private static final CharSequence CHALLENGES = "challenges";

    public SimpleChallengePageUrlInterceptor(Consumer<Object> onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        // Any string containing "challenges" also contains "challenge", so the first test alone
        // decides the result. List, invite-friends and create URLs all match here as well.
        if (url.contains(CHALLENGE) || url.contains(CHALLENGES)) {
            onInterceptAction.consume(null);
            return true;
        } else {
            return false;
        }
    }
}
