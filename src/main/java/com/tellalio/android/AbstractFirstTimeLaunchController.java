package com.tellalio.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base controller for showing a user some alerts. Takes care of storing and
 * retrieving the state in shared preferences.
 */
public class AbstractFirstTimeLaunchController {

    protected final Context context;

    public AbstractFirstTimeLaunchController(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Retrieve preferences object.
     * 
     * @return returns preferences object.
     */
    public SharedPreferences getPrefs() {
        // Each subclass reads and writes its own private preferences file named by
        // getPreferencesName(). Without an override, every subclass shares the "overrideMe" file.
        return context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Return the preferences name. Subclasses are expected to override it.
     * 
     * @return the preferences name.
     */
    public String getPreferencesName() {
        return "overrideMe";
    }

    /**
     * Remind the user later. Does nothing by default; subclasses may override it.
     */
    public void remindMeLater() {
    }
}
