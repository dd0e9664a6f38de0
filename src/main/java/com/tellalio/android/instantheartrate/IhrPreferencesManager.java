package com.tellalio.android.instantheartrate;

import com.tellalio.android.argus.preferences.IHRPreferencesImpl;

/**
 * Static access to the heart rate preferences for code that has no context at hand.
 */
public final class IhrPreferencesManager {

    private IhrPreferencesManager() {
    }

    public static boolean isReferralWelcomeVisited() {
        return new IHRPreferencesImpl().isReferralWelcomeVisited();
    }
}
