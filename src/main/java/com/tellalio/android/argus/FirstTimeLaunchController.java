package com.tellalio.android.argus;

import android.content.Context;

import com.tellalio.android.AbstractFirstTimeLaunchController;

/**
 * Remembers that a user skipped signing up on first launch, and when, so the prompt can be shown
 * again later.
 */
public class FirstTimeLaunchController extends AbstractFirstTimeLaunchController {

    private static final String PREFERENCES_NAME = "FirstTimeLaunchController";
    private static final String REMIND_ME_LATER_TIMESTAMP = "remindMeLaterTimestamp";

    public FirstTimeLaunchController(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    public String getPreferencesName() {
        return PREFERENCES_NAME;
    }

    /**
     * Stores the time the user asked to be reminded later.
     */
    @Override
    public void remindMeLater() {
        getPrefs().edit().putLong(REMIND_ME_LATER_TIMESTAMP, System.currentTimeMillis()).apply();
    }
}
