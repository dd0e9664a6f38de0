package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UserProfile;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad related utils
 */
public class AdUtils {
    /**
     * Return Ad request for the given user.
     *
     * @param userProfile userProfile, optional
     * @return AdRequest
     */
    public static AdRequest buildAdRequestForCurrentUser(UserProfile userProfile) {
        // Builds a new request on every call; nothing is cached between calls.
        return buildAdForUser(userProfile).build();
    }

    private static AdRequest.Builder buildAdForUser(UserProfile profile) {
        AdRequest.Builder request = new AdRequest.Builder();

        // A null profile is accepted and yields a request with no user data, matching the optional
        // parameter.
        if (profile == null) {
            return request;
        }

        final Gender gender = profile.getGender(Gender.UNKNOWN);

        profile.getBirthday();

        return request;
    }
}
