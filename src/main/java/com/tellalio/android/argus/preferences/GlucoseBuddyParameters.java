/*
 * Stores a fixed set of onboarding flags and four blood-glucose threshold strings in the
 * preference store named "GB_Preferences", reading and writing each through a PreferencesHelper
 * built once in the constructor. Each key constant pairs a stored name with the value returned
 * when nothing has been saved yet. Every getter and setter is a one-line pass-through to that
 * helper with its matching key, so an instance holds no state beyond the helper itself.
 */
package com.tellalio.android.argus.preferences;

import android.content.Context;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.PreferencesHelper;

public class GlucoseBuddyParameters {

    /**
     * Created once per instance in the constructor; every accessor below reads or writes through
     * it and nothing else.
     */
    private final PreferencesHelper helper;

    /**
     * Stored under "mSetUserMeasurement", a name that does not match the constant; changing that
     * string would leave values saved by existing installs unread. It defaults to true, so
     * isFirstLaunch reports true until setIsFirstLaunch(false) has been called.
     */
    public static final PreferencesHelper.BooleanPreferenceKey FIRST_LAUNCH_GB = new PreferencesHelper.BooleanPreferenceKey("mSetUserMeasurement") {
        @Override
        public Boolean getDefaultValue() {
            return true;
        }
    };

    /**
     * Defaults to false, as do the next three flags, so each one reads as not yet done until it is
     * explicitly set to true.
     */
    public static final PreferencesHelper.BooleanPreferenceKey CGM_WELCOME_DISPLAYED = new PreferencesHelper.BooleanPreferenceKey("mSetCGMWelcomeDisplayed") {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };

    public static final PreferencesHelper.BooleanPreferenceKey SPLASH_SCREEN_DISPLAYED = new PreferencesHelper.BooleanPreferenceKey("mSetSplashScreenDisplayed") {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };

    public static final PreferencesHelper.BooleanPreferenceKey TUTORIAL_SEEN = new PreferencesHelper.BooleanPreferenceKey("tutorialSeen") {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };

    public static final PreferencesHelper.BooleanPreferenceKey NEW_GB_USER = new PreferencesHelper.BooleanPreferenceKey("mNewGBUser") {
        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    };

    /**
     * The threshold is kept as a string rather than a number, and "--" comes back when nothing is
     * saved, so a caller that parses it must handle that placeholder; the three threshold keys
     * below share the same default.
     */
    public static final PreferencesHelper.StringPreferenceKey BG_LOW_VALUE = new PreferencesHelper.StringPreferenceKey("mBGLowValue") {
        @Override
        public String getDefaultValue() {
            return "--";
        }
    };

    public static final PreferencesHelper.StringPreferenceKey BG_HIGH_VALUE = new PreferencesHelper.StringPreferenceKey("mBGHighValue") {
        @Override
        public String getDefaultValue() {
            return "--";
        }
    };

    public static final PreferencesHelper.StringPreferenceKey BG_VERY_LOW_VALUE = new PreferencesHelper.StringPreferenceKey("mBGVeryLowValue") {
        @Override
        public String getDefaultValue() {
            return "--";
        }
    };

    public static final PreferencesHelper.StringPreferenceKey BG_VERY_HIGH_VALUE = new PreferencesHelper.StringPreferenceKey("mBGVeryHighValue") {
        @Override
        public String getDefaultValue() {
            return "--";
        }
    };

    /**
     * A null context is replaced with the application context from AppContextProvider, so callers
     * that have no context can still build one; the store name is fixed, so every instance uses
     * the same store.
     */
    public GlucoseBuddyParameters(Context context) {
        if (context == null) {
            context = AppContextProvider.getContext();
        }

        helper = PreferencesHelper.of(context, "GB_Preferences");
    }

    public boolean isFirstLaunch() {
        return helper.getPreference(FIRST_LAUNCH_GB);
    }

    public void setIsFirstLaunch(boolean firstLaunch) {
        helper.setPreference(FIRST_LAUNCH_GB, firstLaunch);
    }

    public boolean isCGMWelcomeDisplayed() {
        return helper.getPreference(CGM_WELCOME_DISPLAYED);
    }

    public void setIsCGMWelcomeDisplayed(boolean isCGMWelcomeDisplayed) {
        helper.setPreference(CGM_WELCOME_DISPLAYED, isCGMWelcomeDisplayed);
    }

    public boolean isSplashScreenDisplayed() {
        return helper.getPreference(SPLASH_SCREEN_DISPLAYED);
    }

    public void setSplashScreenDisplayed(boolean splashScreenDisplayed) {
        helper.setPreference(SPLASH_SCREEN_DISPLAYED, splashScreenDisplayed);
    }

    public void setTutorialSeen(boolean isSeen) {
        helper.setPreference(TUTORIAL_SEEN, isSeen);
    }

    public boolean isTutorialSeen() {
        return helper.getPreference(TUTORIAL_SEEN);
    }

    /**
     * Reads the NEW_GB_USER key, which is written by setNewGBUser rather than a setter with a
     * matching name; it defaults to false.
     */
    public boolean isNewUser() {
        return helper.getPreference(NEW_GB_USER);
    }

    public void setNewGBUser(boolean newUser) {
        helper.setPreference(NEW_GB_USER, newUser);
    }

    /**
     * The value is stored exactly as given, with no check on format or range, and getBGLowValue
     * returns it unchanged.
     */
    public void setBGLowValue(String value) {
        helper.setPreference(BG_LOW_VALUE, value);
    }

    public String getBGLowValue() {
        return helper.getPreference(BG_LOW_VALUE);
    }

    public void setBGHighValue(String value) {
        helper.setPreference(BG_HIGH_VALUE, value);
    }

    public String getBGHighValue() {
        return helper.getPreference(BG_HIGH_VALUE);
    }

    /**
     * The setter is spelled with "Bg" while its getter uses "BG"; both use the BG_VERY_LOW_VALUE
     * key.
     */
    public void setBgVeryLowValue(String value) {
        helper.setPreference(BG_VERY_LOW_VALUE, value);
    }

    public String getBGVeryLowValue() {
        return helper.getPreference(BG_VERY_LOW_VALUE);
    }

    public void setBgVeryHighValue(String value) {
        helper.setPreference(BG_VERY_HIGH_VALUE, value);
    }

    public String getBGVeryHighValue() {
        return helper.getPreference(BG_VERY_HIGH_VALUE);
    }
}
