package com.tellalio.android.argus.navigation;

import android.app.Activity;

import com.tellalio.android.argus.onboarding.NewMemberOfferActivity;

/**
 * Opens the new-member offer screen over the given activity.
 */
public final class NewMemberOfferActivityNavigation {

    private NewMemberOfferActivityNavigation() {
    }

    public static void start(Activity activity) {
        NewMemberOfferActivity.start(activity);
    }
}
