/*
 * Static accessors for assorted app flags, calorie figures, a goals string and chat comment ids,
 * kept in two Android SharedPreferences files: "sharedPreferencesHelper" for most values and
 * "Calories_Weight" for the two calorie figures. Each call looks the file up again from the
 * application context through AppContextProvider, and no fields hold state. Setters save in two
 * ways: most call commit, which writes before returning, while the calorie, exercise and
 * curriculum setters call apply, which returns at once and writes in the background. The nested
 * classes group related keys but use the same outer file.
 */
package com.tellalio.android.argus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class SharedPreferencesHelper {

    /**
     * Opened with MODE_MULTI_PROCESS, which asks the platform to recheck the file for changes made
     * by other processes; the platform marks this flag deprecated.
     */
    private static SharedPreferences getPreferences() {
        return AppContextProvider.getContext().getSharedPreferences("sharedPreferencesHelper", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns a fresh editor on each call, so every setter makes and saves its own single-key
     * edit.
     */
    private static SharedPreferences.Editor getPreferencesEditor() {
        return AppContextProvider.getContext().getSharedPreferences("sharedPreferencesHelper", Context.MODE_MULTI_PROCESS).edit();
    }

    /**
     * Calorie values live in a separate file, so reading or clearing "sharedPreferencesHelper"
     * does not touch them.
     */
    private static SharedPreferences getPreferencesCalories() {
        return AppContextProvider.getContext().getSharedPreferences("Calories_Weight", Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences.Editor getPreferencesEditorCalories() {
        return AppContextProvider.getContext().getSharedPreferences("Calories_Weight", Context.MODE_MULTI_PROCESS).edit();
    }

    private static final String SHARED_PREFERENCES_HELPER = "sharedPreferencesHelper";
    // denotes whether to display the step counting prompt
    private static final String STEP_COUNTING_PROMPT_ENABLED = "stepCountingPromptEnabled";
    // denotes whether to display the step notification prompt
    private static final String STEP_NOTIFICATION_PROMPT_ENABLED = "stepNotification";

    /**
     * Defaults to true, so the step counting prompt shows until it is turned off; the notification
     * prompt below follows the same rule.
     */
    public static boolean isShowStepCountingPromptEnabled() {
        return getPreferences().getBoolean(STEP_COUNTING_PROMPT_ENABLED, true);
    }

    public static void setShowStepCountingPromptEnabled(boolean enabled) {
        getPreferencesEditor().putBoolean(STEP_COUNTING_PROMPT_ENABLED, enabled).commit();
    }


    public static boolean isShowNotificationPromptEnabled() {
        return getPreferences().getBoolean(STEP_NOTIFICATION_PROMPT_ENABLED, true);
    }

    public static void setShowNotificationPromptEnabled(boolean isEnable) {
        getPreferencesEditor().putBoolean(STEP_NOTIFICATION_PROMPT_ENABLED, isEnable).commit();
    }

    // denotes whether the step counting method used is Google Fit
    private static final String USE_GOOGLE_FIT = "stepCountingMethod";

    /**
     * Stored as a boolean under the key "stepCountingMethod", and false when nothing has been
     * saved.
     */
    public static boolean getUseGoogleFit() {
        return getPreferences().getBoolean(USE_GOOGLE_FIT, false);
    }

    public static void setUseGoogleFit(boolean useGoogleFit) {
        getPreferencesEditor().putBoolean(USE_GOOGLE_FIT, useGoogleFit).commit();
    }

    // denotes whether google fit turn on banner closed
    private static final String CLOSE_GOOGLE_FIT_BANNER = "closeGoogleFitBanner";

    public static boolean getGoogleFitClose() {
        return getPreferences().getBoolean(CLOSE_GOOGLE_FIT_BANNER, false);
    }

    public static void setGoogleFitClose(boolean isClosedFromAd) {
        getPreferencesEditor().putBoolean(CLOSE_GOOGLE_FIT_BANNER, isClosedFromAd).commit();
    }

    /**
     * Reads the same CLOSE_GOOGLE_FIT_BANNER key as getGoogleFitClose, so setGoogleFitFromSettings
     * and setGoogleFitClose overwrite each other's value and all four methods see one flag.
     */
    public static boolean getGoogleFitSettings() {
        return getPreferences().getBoolean(CLOSE_GOOGLE_FIT_BANNER, false);
    }

    public static void setGoogleFitFromSettings(boolean isClosed) {
        getPreferencesEditor().putBoolean(CLOSE_GOOGLE_FIT_BANNER, isClosed).commit();
    }

    private static final String SHARED_PREFERENCES_CALORIES_WEIGHT = "Calories_Weight";
    private static final String CALORIES_GAIN_LOSE_WEIGHT = "calorie_gain_lose_weight";

    /**
     * Returns 0f when nothing is stored; the boxed Float is never null here because getFloat
     * returns a primitive that is then boxed.
     */
    public static Float getCaloriesGainLossWeight() {
        return getPreferencesCalories().getFloat(CALORIES_GAIN_LOSE_WEIGHT, 0f);
    }

    public static void setCaloriesGainLoseWeight(float caloriesGainLoseWeight) {
        getPreferencesEditorCalories().putFloat(CALORIES_GAIN_LOSE_WEIGHT, caloriesGainLoseWeight).apply();
    }

    private static final String CALORIES_PER_WEEK = "calories_per_week";

    /**
     * The caller supplies the fallback: getCaloriesPerWeek(3500f) returns 3500f until
     * setCaloriesPerWeek has saved a value, and the saved value after that.
     */
    public static Float getCaloriesPerWeek(float defaultValue) {
        return getPreferencesCalories().getFloat(CALORIES_PER_WEEK, defaultValue);
    }

    public static void setCaloriesPerWeek(float caloriesPerWeek) {
        getPreferencesEditorCalories().putFloat(CALORIES_PER_WEEK, caloriesPerWeek).apply();
    }

    private final static String HAS_FILLED_EXERCISES = "hasFilledExercises";

    public static void setHasFilledExercises(boolean isHasFilledExercises) {
        getPreferencesEditor().putBoolean(HAS_FILLED_EXERCISES, isHasFilledExercises).apply();
    }

    public static boolean hasFilledExercises() {
        return getPreferences().getBoolean(HAS_FILLED_EXERCISES, false);
    }

    private static final String ALREADY_SEEN_CURRICULUM_REMINDERS_SCREEN = "ALREADY_SEEN_CURRICULUM_REMINDERS_SCREEN";

    public static void setAlreadySeenCurriculumsScreen(boolean isalreadyseencurriculums) {
        getPreferencesEditor().putBoolean(ALREADY_SEEN_CURRICULUM_REMINDERS_SCREEN, isalreadyseencurriculums).apply();
    }

    public static boolean hasUserAlreadySeenCurriculumsScreen() {
        return getPreferences().getBoolean(ALREADY_SEEN_CURRICULUM_REMINDERS_SCREEN, false);
    }


    private static final String GOAL_KEY = "USER_GOALS";

    /**
     * Returns the saved string as it is, or the literal "{}" when nothing is stored; no parsing
     * happens here.
     */
    public static String getGoals() {
        return getPreferences().getString(GOAL_KEY, "{}");
    }

    public static void setGoals(String goals) {
        getPreferencesEditor().putString(GOAL_KEY, goals).commit();
    }

    /**
     * Its static methods use the outer "sharedPreferencesHelper" file, so its key must not clash
     * with any key of the outer class.
     */
    public static class FixedFlexibleTutorialStorage {
        private static final String ALREADY_COMPLETED_TUTORIAL = "ALREADY_COMPLETED_TUTORIAL";

        public static boolean hasAlreadyCompletedTutorial() {
            return getPreferences().getBoolean(ALREADY_COMPLETED_TUTORIAL, false);
        }

        public static void setHasAlreadyCompletedTutorial(boolean hasAlreadyCompletedTutorial) {
            getPreferencesEditor().putBoolean(ALREADY_COMPLETED_TUTORIAL, hasAlreadyCompletedTutorial).commit();
        }
    }

    public static class FixedFlexibleDosageStorage {
        private static final String ALREADY_SEEN_FIXED_FLEXIBLE_DOSAGE = "ALREADY_SEEN_FIXED_FLEXIBLE_DOSAGE";

        public static boolean hasSeenFixedFlexibleDosage() {
            return getPreferences().getBoolean(ALREADY_SEEN_FIXED_FLEXIBLE_DOSAGE, false);
        }

        public static void setHasSeenFixedFlexibleDosage(boolean hasAlreadySeenDosage) {
            getPreferencesEditor().putBoolean(ALREADY_SEEN_FIXED_FLEXIBLE_DOSAGE, hasAlreadySeenDosage).commit();
        }
    }

    public static class Chat {
        private static final String COMMENT_IDS = "chatCommentIds";

        /**
         * Uses contains rather than reading the set, so it can tell a missing entry apart from a
         * saved empty set.
         */
        public static Boolean hasCommentIds() {
            return getPreferences().contains(COMMENT_IDS);
        }

        /**
         * Returns a new empty HashSet when nothing is stored, so the result is not null on that
         * path.
         */
        public static Set<String> getCommentIds() {
            return getPreferences().getStringSet(COMMENT_IDS, new HashSet<String>());
        }

        /**
         * Replaces the whole stored set with the one passed in; there is no method to add or
         * remove a single id.
         */
        public static void setCommentIds(Set<String> commentIds) {
            getPreferencesEditor().putStringSet(COMMENT_IDS, commentIds).commit();
        }
    }

}
