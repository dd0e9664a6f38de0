/*
 * Decides whether the standard rate-us prompt may appear. The check runs in order: version check,
 * already-rated flag, already-shown flag, then the significant-event threshold of the wrapped
 * TellalioDialogShowCriteria. The quarantine check is never used here.
 */
package com.tellalio.android.argus.rate;

import com.tellalio.android.argus.utils.Log;

/**
 * Stricter than TellalioDialogShowCriteria: an update neither shows the prompt nor applies a
 * quarantine, and only the significant-event count decides.
 */
public class GlucoseBuddyDialogShowCriteria implements DialogShowCriteria {
    private static final String LOG_TAG = "GBDialogCriteria";

    private final TellalioDialogShowCriteria tellalioCriteria;
    private final RateUsSharedPreferences prefs;

    public GlucoseBuddyDialogShowCriteria(RateUsSharedPreferences rateUsSharedPreferences) {
        tellalioCriteria = new TellalioDialogShowCriteria(rateUsSharedPreferences);
        prefs = rateUsSharedPreferences;
    }

    @Override
    public boolean shouldShowRateDialog() {
        // The update result is discarded, so an update can clear version data but never makes the
        // dialog show.
        if (tellalioCriteria.checkAppUpdated()) {
            prefs.resetVersionData();
        }

        // Runs after the version check so any reset has already happened before the flags are
        // read.
        if (prefs.wasRateButtonPressed()) {
            Log.d(LOG_TAG, "User already rated this application: \"rate us\" screen shouldn't be shown");
            return false;
        }

        if (prefs.wasRateUsDialogVisible()) {
            Log.d(LOG_TAG, "Rate us dialog was visible for this application version: \"rate us\" screen shouldn't be shown");
            return false;
        }

        // Only the event count decides here; the quarantine period is not checked.
        return tellalioCriteria.shouldShowDueToEventsCount();
    }

    @Override
    public boolean shouldShowRateUsDialogForArgus() {
        return false;
    }
}
