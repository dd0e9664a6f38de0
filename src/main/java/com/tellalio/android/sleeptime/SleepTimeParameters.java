/*
 * Reads and writes a first-launch flag kept in the "ST_preferences" file through
 * PreferencesHelper.
 */
package com.tellalio.android.sleeptime;

import android.content.Context;

import com.tellalio.android.argus.utils.PreferencesHelper;

public class SleepTimeParameters {

    private final PreferencesHelper helper;

    public SleepTimeParameters(Context context) {
        this.helper = PreferencesHelper.of(context, "ST_preferences");
    }

    /**
     * Until setIsFirstLaunch stores a value, this returns true, the key's default.
     */
    public boolean isFirstLaunch() {
        return helper.getPreference(FIRST_LAUNCH_ST);
    }

    public void setIsFirstLaunch(boolean isFirstLaunch) {
        helper.setPreference(FIRST_LAUNCH_ST, isFirstLaunch);
    }

    /**
     * Boolean key shared by both accessors, stored under the name given to its constructor; its
     * default is true.
     */
    public static final PreferencesHelper.BooleanPreferenceKey FIRST_LAUNCH_ST = new PreferencesHelper.BooleanPreferenceKey("mSetUserMeasurement") {
        @Override
        public Boolean getDefaultValue() {
            return true;
        }
    };

}
