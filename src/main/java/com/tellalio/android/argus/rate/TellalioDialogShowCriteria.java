/*
 * Rate-us show criteria backed by RateUsSharedPreferences. Each check first detects and consumes
 * an app update, then rejects if the user already rated or the dialog was already shown. Otherwise
 * it allows the dialog after an update, after a legacy upgrade (once), or once the quarantine has
 * passed and a count threshold is met. The standard check counts significant events, and the
 * app-open-count variant counts application opens.
 */
package com.tellalio.android.argus.rate;

import com.tellalio.android.argus.utils.Log;

public class TellalioDialogShowCriteria implements DialogShowCriteria {
    private static final String LOG_TAG = "TellalioDialogShowCriteria";
    /**
     * In seconds, converted to milliseconds at the comparison: 259200 s is 72 hours.
     */
    private static final long TIME_TO_SHOW_RATE_US = 259200L;
    public static final int EVENTS_COUNT_TO_SHOW_RATE_US_ARGUS = 10;
    /**
     * Mutable and static, so every instance shares it; shouldShowDueToEventsCount writes 9 here
     * before comparing.
     */
    public static int EVENTS_COUNT_TO_SHOW_RATE_US = 2;

    private final RateUsSharedPreferences rateUsSharedPreferences;

    public TellalioDialogShowCriteria(RateUsSharedPreferences rateUsSharedPreferences) {
        this.rateUsSharedPreferences = rateUsSharedPreferences;
    }

    @Override
    public boolean shouldShowRateDialog() {
        // Called first because it resets version data when an update is found, which has to happen
        // before the flags are read.
        boolean updated = checkAppUpdated();

        if (rateUsSharedPreferences.wasRateButtonPressed()) {
            Log.d(LOG_TAG, "User already rated this application: \"rate us\" screen shouldn't be shown");
            return false;
        }

        if (rateUsSharedPreferences.wasRateUsDialogVisible()) {
            Log.d(LOG_TAG, "Rate us dialog was visible for this application version: \"rate us\" screen shouldn't be shown");
            return false;
        }

        // The legacy-upgrade flag is cleared here, so it makes the dialog show only once.
        if (rateUsSharedPreferences.wasUpgradedFromLegacy()) {
            rateUsSharedPreferences.setUpgradedFromLegacy(false);
            return true;
        }

        // An update shows the dialog right away, without quarantine. Otherwise both the quarantine
        // and the event count must pass.
        return updated || (isPastQuarantinePeriod() ? shouldShowDueToEventsCount() : false);
    }

    /**
     * Returns true only when an update was detected and a last version was stored, meaning it is
     * not Integer.MIN_VALUE. Version data is reset on any detected update, so a second call sees
     * no update.
     */
    public boolean checkAppUpdated() {
        Boolean updated = false;
        if (rateUsSharedPreferences.wasApplicationUpdated()) {
            if (rateUsSharedPreferences.getLastVersion() != Integer.MIN_VALUE) {
                updated = true;
            }
            rateUsSharedPreferences.resetVersionData();
            Log.d(LOG_TAG, "Application update occurs: version data reset");
        }
        return updated;
    }

    /**
     * Same sequence as shouldShowRateDialog, but with no legacy-upgrade step and with the app-open
     * count as the threshold.
     */
    @Override
    public boolean shouldShowRateUsDialogForArgus() {
        Boolean updated = false;
        if (rateUsSharedPreferences.wasApplicationUpdated()) {
            if (rateUsSharedPreferences.getLastVersion() != Integer.MIN_VALUE) {
                updated = true;
            }
            rateUsSharedPreferences.resetVersionData();
            Log.d(LOG_TAG, "Application update occurs: version data reset");
        }
        if (rateUsSharedPreferences.wasRateButtonPressed()) {
            Log.d(LOG_TAG, "User already rated this application: \"rate us\" screen shouldn't be shown");
            return false;
        }

        if (rateUsSharedPreferences.wasRateUsDialogVisible()) {
            Log.d(LOG_TAG, "Rate us dialog was visible for this application version: \"rate us\" screen shouldn't be shown");
            return false;
        }
        return updated || (isPastQuarantinePeriod() ? shouldShowDueToApplicationOpenCount() : false);
    }

    public boolean shouldShowDueToApplicationOpenCount() {
        // The threshold is 10 application opens; for example, 9 opens gives false and 10 gives
        // true.
        final boolean showDueToApplicationOpenCount = rateUsSharedPreferences.getApplicationOpenEvent() >= EVENTS_COUNT_TO_SHOW_RATE_US_ARGUS;
        Log.d(LOG_TAG, "shouldShowDueToApplicationOpenCount: " + showDueToApplicationOpenCount);
        return showDueToApplicationOpenCount;
    }

    /**
     * We shouldn't show Rate us dialog if we are in quarantine period after the application version update.
     * @return true if enough time has passed since the version update, false otherwise
     */
    private boolean isPastQuarantinePeriod() {
        // Wall-clock difference from the stored update time in milliseconds. With an update two
        // days ago, 172,800,000 is below 259,200,000, so this returns false.
        boolean pastQuarantinePeriod = (System.currentTimeMillis() - rateUsSharedPreferences.getTimestampOfVersionUpdate() >= TIME_TO_SHOW_RATE_US * 1000L);
        Log.d(LOG_TAG, "isPastQuarantinePeriod: " + pastQuarantinePeriod);
        return pastQuarantinePeriod;
    }

    /**
     * Checks that enough significant events were recorded to show Rate us dialog.
     * @return whether the significant event count reached the threshold
     */
    public boolean shouldShowDueToEventsCount() {
        final int significantEventSize = rateUsSharedPreferences.getSignificantEventSize();
        // The comparison always uses 9 significant events, and the same value is stored in the
        // shared static field. With 8 events this gives false, with 9 it gives true.
        EVENTS_COUNT_TO_SHOW_RATE_US = 9;
        final boolean showDueToEventsCount = significantEventSize >= EVENTS_COUNT_TO_SHOW_RATE_US;
        Log.d(LOG_TAG, "shouldShowDueToEventsCount: " + showDueToEventsCount);
        return showDueToEventsCount;
    }
}
