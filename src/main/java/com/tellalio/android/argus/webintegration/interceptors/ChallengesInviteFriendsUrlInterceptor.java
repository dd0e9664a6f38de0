/*
 * Matches any URL containing both "challenge" and "friends" as plain substrings, then fires the
 * action with a null argument. It extends the raw BaseUrlInterceptor type, so the action's
 * parameter type is unchecked.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Handles url to intercept the action for inviting friends in challenges
 *
*/
public class ChallengesInviteFriendsUrlInterceptor extends BaseUrlInterceptor {

    private static final CharSequence CHALLENGE = "challenge";
    private static final CharSequence FRIENDS = "friends";

    public ChallengesInviteFriendsUrlInterceptor(Consumer<Object> onInterceptAction) {
        super(onInterceptAction);
    }

    @Override
    public boolean interceptUrl(String url) {
        // These are substring tests, so ".../challenges/5/friends" matches because "challenges"
        // contains "challenge". A null url throws here.
        if (url.contains(CHALLENGE) && url.contains(FRIENDS)) {
            onInterceptAction.consume(null);
            return true;
        }
        return false;
    }
}
