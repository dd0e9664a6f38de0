/*
 * Persists one boolean, the first-launch flag, in the "Argus_Preferences" store through
 * PreferencesHelper; isFirstLaunch reads it and setIsFirstLaunch overwrites it.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;

import com.tellalio.android.argus.utils.PreferencesHelper;

public class ArgusParameters {

    /**
     * The stored key name is "mSetUserMeasurement", and the key's declared default is true.
     */
    public final static PreferencesHelper.BooleanPreferenceKey FIRST_LAUNCH_ARGUS = new PreferencesHelper.BooleanPreferenceKey("mSetUserMeasurement") {
        @Override
        public Boolean getDefaultValue() {
            return true;
        }
    };

    private final PreferencesHelper helper;

    public ArgusParameters(Context context) {
        helper = PreferencesHelper.of(context, "Argus_Preferences");
    }

    public boolean isFirstLaunch() {
        return helper.getPreference(FIRST_LAUNCH_ARGUS);
    }

    public void setIsFirstLaunch(boolean isFirstlaunch) {
        helper.setPreference(FIRST_LAUNCH_ARGUS, isFirstlaunch);
    }

}
