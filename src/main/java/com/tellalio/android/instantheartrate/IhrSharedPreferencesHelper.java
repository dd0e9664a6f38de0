/*
 * Persists three UI settings (blog section visibility, display-tag menu visibility and a
 * questionnaire option index) in one private SharedPreferences file. Each setter writes its key
 * synchronously through commit, and each getter reads it back with a default.
 */
package com.tellalio.android.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

public class IhrSharedPreferencesHelper {
    private static final String SHARED_PREFERENCES_HELPER = "sharedPreferencesHelper";
    private static final String BLOG_SECTION_VISIBLE = "blogSectionVisible";
    private static final String DISPLAY_TAG_VISIBLE = "displayTagVisible";
    private static final String SELECTED_QUESTIONNAIR_OPTION = "selectedQuestionnaireOption";

    /**
     * Every accessor reopens the same named file in MODE_PRIVATE, so setters and getters share one
     * store.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_PRIVATE).edit();
    }

    public static void setBlogSectionVisible(boolean visible, Context context) {
        // commit writes before returning, so an immediate isBlogSectionVisible call sees the new
        // value; its boolean result is ignored.
        getPreferencesEditor(context).putBoolean(BLOG_SECTION_VISIBLE, visible).commit();
    }

    public static boolean isBlogSectionVisible(Context context) {
        // Defaults to true, so the section shows until a setter stores false; the display-tag
        // getter below does the same.
        return getPreferences(context).getBoolean(BLOG_SECTION_VISIBLE, true);
    }

    public static void setDisplayTagMenuVisible(boolean visible, Context context) {
        getPreferencesEditor(context).putBoolean(DISPLAY_TAG_VISIBLE, visible).commit();
    }

    public static boolean isDisplayTagMenuVisible(Context context) {
        return getPreferences(context).getBoolean(DISPLAY_TAG_VISIBLE, true);
    }

    public static void setSelectedQuestionnaireOption(int option, Context context) {
        getPreferencesEditor(context).putInt(SELECTED_QUESTIONNAIR_OPTION, option).commit();
    }

    public static int getSelectedQuestionnaireOption(Context context) {
        // Returns 0 when no option has been saved.
        return getPreferences(context).getInt(SELECTED_QUESTIONNAIR_OPTION, 0);
    }
}
