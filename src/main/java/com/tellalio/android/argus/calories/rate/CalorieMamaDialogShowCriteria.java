/*
 * Decides from stored preferences whether the rate dialog may appear: it is suppressed once the
 * rate button was pressed or the dialog was already visible, and otherwise allowed once at least
 * MIN_PHOTOS_TAKEN food photo uploads were counted. The variant for Argus always answers false.
 */
package com.tellalio.android.argus.calories.rate;

import com.tellalio.android.argus.rate.TellalioDialogShowCriteria;
import com.tellalio.android.argus.rate.DialogShowCriteria;
import com.tellalio.android.argus.rate.RateUsSharedPreferences;
import com.tellalio.android.argus.utils.Log;

public class CalorieMamaDialogShowCriteria implements DialogShowCriteria {

    private static final long MIN_PHOTOS_TAKEN = 3;
    private static final String LOG_TAG = "CMDialogCriteria";

    private final TellalioDialogShowCriteria tellalioCriteria;
    private final RateUsSharedPreferences prefs;

    public CalorieMamaDialogShowCriteria(RateUsSharedPreferences prefs) {
        tellalioCriteria = new TellalioDialogShowCriteria(prefs);
        this.prefs = prefs;
    }

    @Override
    public boolean shouldShowRateDialog() {
        // The version reset runs before the checks below, so they read the preference state left
        // after an app update.
        if (tellalioCriteria.checkAppUpdated()) {
            prefs.resetVersionData();
        }

        if (prefs.wasRateButtonPressed()) {
            Log.d(LOG_TAG, "User already rated this application: \"rate us\" screen shouldn't be shown");
            return false;
        }

        if (prefs.wasRateUsDialogVisible()) {
            Log.d(LOG_TAG, "Rate us dialog was visible for this application version: \"rate us\" screen shouldn't be shown");
            return false;
        }

        long fphotoCount = prefs.getFoodPhotoUploadedEventCount();
        Log.d(LOG_TAG, "Event count is: " + fphotoCount);
        // A count of 2 gives false, 3 or more gives true.
        return fphotoCount >= MIN_PHOTOS_TAKEN;
    }

    @Override
    public boolean shouldShowRateUsDialogForArgus() {
        return false;
    }
}
