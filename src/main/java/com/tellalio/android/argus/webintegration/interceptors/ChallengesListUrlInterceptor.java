/*
 * Matches URLs that mention "challenges" but not "create", so list pages are caught while creation
 * pages pass through; the action receives null.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Implementation of {@link BaseUrlInterceptor} for intercepting challenges
 * list url.
 *
*/
public class ChallengesListUrlInterceptor extends BaseUrlInterceptor<Object> {

    private static final CharSequence CHALLENGES = "challenges";
    private static final CharSequence CREATE = "create";

    public ChallengesListUrlInterceptor(Consumer<Object> onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        // "/challenges/active" matches and "/challenges/create" does not. A singular
        // "/challenge/7" does not match either, because "challenges" is absent.
        if (url.contains(CHALLENGES) && !url.contains(CREATE)) {
            onInterceptAction.consume(null);
            return true;
        }
        return false;
    }
}
