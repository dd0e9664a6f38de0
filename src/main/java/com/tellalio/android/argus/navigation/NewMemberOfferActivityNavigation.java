package com.tellalio.android.argus.navigation;

import android.content.Context;

import com.tellalio.android.argus.onboarding.NewMemberOfferActivity;

/**
 * Opens the new-member offer screen from the given context (its one caller passes the sign-in
 * screen).
 */
public final class NewMemberOfferActivityNavigation {

    private NewMemberOfferActivityNavigation() {
    }

    public static void start(Context context) {
        NewMemberOfferActivity.start(context);
    }
}
