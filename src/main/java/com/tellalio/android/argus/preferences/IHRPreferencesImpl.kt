/*
 * Persists app flags, user profile strings, ad rotation state and health values in one private
 * SharedPreferences file named IHR_Preferences, behind the IHRPreferences contract. Getters read
 * straight from that file, with either a fixed fallback or a default supplied by the caller.
 * Setters open a fresh editor, write one key and call apply(), so the in-memory value changes at
 * once and the disk write happens in the background. Because each setter commits on its own,
 * writing several values in a row is not atomic. The class is open and exposes prefs and edit() as
 * protected, so subclasses can add keys to the same file.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences

import com.tellalio.android.argus.utils.AppContextProvider

/**
 * The default argument takes the application context from AppContextProvider, so the class can be
 * built with no arguments, or a different Context can be passed in.
 */
open class IHRPreferencesImpl(context: Context = AppContextProvider.getContext()): IHRPreferences {
    /**
     * Context returns the same SharedPreferences object for the same name within a process, so
     * separate instances of this class see each other's writes.
     */
    protected val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)

    /**
     * Reads the SET_USER_MEASUREMENT_KEY slot, the same one setIsFirstLaunch writes. Unlike the
     * other flags it defaults to true, so an install that never wrote the key reads as a first
     * launch.
     */
    override val isFirstLaunch: Boolean
        get() = prefs.getBoolean(SET_USER_MEASUREMENT_KEY, true)

    override fun setIsFirstLaunch(isFirstLaunch: Boolean){
        edit().putBoolean(SET_USER_MEASUREMENT_KEY, isFirstLaunch).apply()
    }

    override var isActivateAccount: Boolean
        get() = prefs.getBoolean(ACTIVATE_ACCOUNT_KEY, false)
        set(mActivateAccount){
            edit().putBoolean(ACTIVATE_ACCOUNT_KEY, mActivateAccount).apply()
        }
    /**
     * Returns the caller's default when nothing is stored under the key.
     */
    override fun getGBPlanCompletedItemsToday(default: String): String? = prefs.getString(GB_PLAN_COMPLETED_ITEMS_TODAY_KEY, default)
    override var randomizeAds: Boolean
    get() = prefs.getBoolean(RANDOMIZE_ADS_KEY, false)
    set(randomize) {edit().putBoolean(RANDOMIZE_ADS_KEY, randomize).apply()}
    /**
     * Each app name gets its own key, built by getAppNameKey. The !! cannot fail for a missing
     * key, because getStringSet then returns the non-null default.
     */
    override fun getAppIndexes(appName: String, default: Set<String>): Set<String> = prefs.getStringSet(getAppNameKey(appName), default)!!

    /**
     * Replaces the whole stored set for that app rather than merging. An empty set is stored as an
     * empty set, which is not the same as the key being absent.
     */
    override fun setAppIndexes(appName: String, indexes: Set<String?>) {
        edit().putStringSet(getAppNameKey(appName), indexes).apply()
    }

    override var isOnboarding: Boolean
        get() = prefs.getBoolean(ONBOARDING_KEY, false)
        set(mOnBoarding){
            edit().putBoolean(ONBOARDING_KEY, mOnBoarding).apply()
        }

    override fun getCholesterolValue(defaultValue: Float): Float = prefs.getFloat(CHOLESTEROL_VALUE_KEY, defaultValue)

    override fun setCholesterolValue(cholesterolValue: Float){
        edit().putFloat(CHOLESTEROL_VALUE_KEY, cholesterolValue).apply()
    }

    override fun setShowHeartHealthCircles(showHeartHealthCircles: Boolean){
        edit().putBoolean(SHOW_HEART_HEALTH_CIRCLES_KEY, showHeartHealthCircles).apply()
    }

    // Falls back to defaultValue when unset
    override fun isShowHeartHealthCircles(defaultValue: Boolean): Boolean = prefs.getBoolean(SHOW_HEART_HEALTH_CIRCLES_KEY, defaultValue)

    /**
     * String.format puts appName in place of %s in APP_INDEXES_KEY, so "steps" becomes
     * "steps_appIndexesKey".
     */
    private fun getAppNameKey(appName: String): String = String.format(APP_INDEXES_KEY, appName)
    override var isSelectedProgram: Boolean
        get() = prefs.getBoolean(SELECTED_PROGRAM_KEY, false)
        set(mSelectedProgram){
            edit().putBoolean(SELECTED_PROGRAM_KEY, mSelectedProgram).apply()
        }

    override fun setGetSelectedProgram(mGetSelectedProgram: String) {
        edit().putString(GET_SELECTED_PROGRAM_KEY, mGetSelectedProgram).apply()
    }
    override var isOnLaunch: Boolean
    get() = prefs.getBoolean(ONLAUNCH_KEY, false)
    set(isOnLaunch) {
        edit().putBoolean(ONLAUNCH_KEY, isOnLaunch).apply()
    }
    override fun setStartDate(startDate: Long) {
        edit().putLong(STARTDATE_KEY, startDate).apply()
    }
    override var isSelectedLocalProgram: Boolean
        get() = prefs.getBoolean(SELECTED_LOCAL_PROGRAM_KEY, false)
        set(mSelectedLocalProgram){
            edit().putBoolean(SELECTED_LOCAL_PROGRAM_KEY, mSelectedLocalProgram).apply()
        }

    override fun setInsightView(insightView: Boolean){
        edit().putBoolean(INSIGHT_VIEW_KEY, insightView).apply()
    }
    override var isProgramDialog: Boolean
    get() = prefs.getBoolean(PROGRAM_DIALOG_KEY, false)
    set(value) {
        edit().putBoolean(PROGRAM_DIALOG_KEY, value).apply()
    }

    override var isPremiumKit: Boolean
        get() = prefs.getBoolean(PREMIUM_KIT_KEY, false)
        set(mPremiumKit){
            edit().putBoolean(PREMIUM_KIT_KEY, mPremiumKit).apply()
        }

    /**
     * A missing key yields the "" default, so the !! does not throw in that case. The same pattern
     * is used for genderValue.
     */
    override var dateOfBirthValue: String
    get() = prefs.getString(DOB_VALUE_KEY, "")!!
    set(dateOfBirthValue) {
        edit().putString(DOB_VALUE_KEY, dateOfBirthValue).apply()
    }
    override var genderValue: String
    get() = prefs.getString(GENDER_VALUE_KEY, "")!!
    set(genderValue) {
        edit().putString(GENDER_VALUE_KEY, genderValue).apply()
    }

    /**
     * The caller's default is used until setNextAdIndex has stored an index.
     */
    override fun getNextAdIndex(default: Int): Int
    {
        return prefs.getInt(NEXT_AD_INDEX_KEY, default)
    }
    /**
     * An empty string means no user id is stored.
     */
    override val userId: String
    get() = prefs.getString(USER_ID_KEY, "")!!

    /**
     * Passing null to putString acts like remove(), so userId then reads back as "".
     */
    override fun setUserId(mUserId: String?) {
        edit().putString(USER_ID_KEY, mUserId).apply()
    }

    override var isHadTakenFiveUnlimitedMeasurement: Boolean
    get() = prefs.getBoolean(HAD_TAKEN_FIVE_UNLIMITED_MEASUREMENT_KEY, false)
    set(hadTakenFiveUnlimitedMeasurement) {
        edit().putBoolean(HAD_TAKEN_FIVE_UNLIMITED_MEASUREMENT_KEY, hadTakenFiveUnlimitedMeasurement).apply()
    }

    override var isHadTakenLimitedMeasurement: Boolean
    get() = prefs.getBoolean(HAD_TAKEN_LIMITED_MEASUREMENT_KEY, false)
    set(hadTakenLimitedMeasurement) {
        edit().putBoolean(HAD_TAKEN_LIMITED_MEASUREMENT_KEY, hadTakenLimitedMeasurement).apply()
    }

    override fun hasDiabetesSurveyDialogBeenDisplayed(): Boolean = prefs.getBoolean(DIABETES_SURVEY_DIALOG_DISPLAYED_KEY, false)

    override fun setDiabetesSurveyDialogDisplayed(value: Boolean){
        edit().putBoolean(DIABETES_SURVEY_DIALOG_DISPLAYED_KEY, value).apply()
    }

    override var isLastChanceTrialPopup: Boolean
        get() = prefs.getBoolean(LAST_CHANCE_TRIAL_POPUP_KEY, false)
        set(lastTrialPopup) {
        edit().putBoolean(LAST_CHANCE_TRIAL_POPUP_KEY, lastTrialPopup).apply()
    }
    override var isGiftMeasurementPopup: Boolean
    get() = prefs.getBoolean(HAD_GIFT_MEASUREMENT_SHOWN, false)
    set(value) {
        edit().putBoolean(HAD_GIFT_MEASUREMENT_SHOWN, value).apply()
    }

    override fun setRemindMeClicked(isRemindMeClick: Boolean) {
        edit().putBoolean(REMIND_ME_CLICKED_KEY, isRemindMeClick).apply()
    }
    /**
     * prefs.edit() is exactly what edit() returns, so this setter behaves like the others.
     */
    override var isSignOut: Boolean
    get() = prefs.getBoolean(IS_SIGN_OUT_KEY, false)
    set(isSignOut) {
            prefs.edit().putBoolean(IS_SIGN_OUT_KEY, isSignOut).apply()
    }
    /**
     * Checks presence only, so it returns true even after setDaysCount(0). This lets a stored zero
     * be told apart from a count that was never set.
     */
    override fun containsDaysCount(): Boolean = prefs.contains(DAYSCOUNT_KEY)

    override fun setDaysCount(daysCount: Long) {
        edit().putLong(DAYSCOUNT_KEY, daysCount).apply()
    }
    override fun setLastChanceFirstTime(lastChanceFirstTime: Boolean) {
        edit().putBoolean(LASTCHANCE_FIRSTTIME_KEY, lastChanceFirstTime).apply()
    }

    /**
     * Stores the index as given, with no range check.
     */
    override fun setNextAdIndex(index: Int) {
        edit().putInt(NEXT_AD_INDEX_KEY, index).apply()
    }

    override fun setChangeGoal(changeGoal: Boolean) {
        edit().putBoolean(CHANGE_GOAL_KEY, changeGoal).apply()
    }

    override fun setCancelledProgram(cancelledProgram: Boolean) {
        edit().putBoolean(CANCELLED_PROGRAM_KEY, cancelledProgram).apply()
    }

    override var isMeasurementTaken: Boolean
    get() = prefs.getBoolean(MEASUREMENT_TAKEN_KEY, false)
    set(measurementTaken) {
        edit().putBoolean(MEASUREMENT_TAKEN_KEY, measurementTaken).apply()
    }

    override fun setReferralWelcomeVisited(visited: Boolean){
        edit().putBoolean(REFERRAL_WELCOME_KEY, visited).apply()
    }

    override fun isReferralWelcomeVisited(): Boolean = prefs.getBoolean(REFERRAL_WELCOME_KEY, false)

    override fun getSodiumValue(defaultValue: Float): Float = prefs.getFloat(SODIUM_VALUE_KEY, defaultValue)

    override fun setSodiumValue(sodiumValue: Float) {
        edit().putFloat(SODIUM_VALUE_KEY, sodiumValue).apply()
    }

    /**
     * Returns a new Editor on every call, so each put has to be applied on that same returned
     * editor, in one chain.
     */
    protected fun edit(): SharedPreferences.Editor {
        return prefs.edit()
    }

    /**
     * These strings are the keys on disk. Changing one leaves previously stored data unreachable.
     * Only PREFERENCES_KEY and ACTIVATE_ACCOUNT_KEY are visible outside the class.
     */
    companion object {
        const val PREFERENCES_KEY = "IHR_Preferences"
        const val ACTIVATE_ACCOUNT_KEY = "mActivateAccount"
        private const val SET_USER_MEASUREMENT_KEY = "mSetUserMeasurement"
        private const val CHOLESTEROL_VALUE_KEY = "mCholesterolValue"
        private const val SHOW_HEART_HEALTH_CIRCLES_KEY = "mShowHeartHealthCircles"
        private const val ONBOARDING_KEY = "mOnBoarding"
        private const val INSIGHT_VIEW_KEY = "InsightView"
        /**
         * This is a format pattern, not a literal key, and is used only through getAppNameKey.
         */
        private const val APP_INDEXES_KEY = "%s_appIndexesKey"
        private const val SELECTED_PROGRAM_KEY = "mSelectedProgram"
        private const val GET_SELECTED_PROGRAM_KEY = "mGetSelectedProgram"
        private const val SELECTED_LOCAL_PROGRAM_KEY = "mSelectedLocalProgram"
        private const val PROGRAM_DIALOG_KEY = "mProgramDialog"
        private const val ONLAUNCH_KEY = "ON_LAUNCH"
        private const val STARTDATE_KEY = "START_DATE"
        private const val PREMIUM_KIT_KEY = "PREMIUM_KIT"
        private const val DOB_VALUE_KEY = "dateOfBirthValue"
        private const val GENDER_VALUE_KEY = "genderValue"
        private const val NEXT_AD_INDEX_KEY = "nextAdIndexKey"
        private const val USER_ID_KEY = "UserId"
        private const val HAD_TAKEN_LIMITED_MEASUREMENT_KEY = "hadTakenFiveMeasurements"
        private const val HAD_TAKEN_FIVE_UNLIMITED_MEASUREMENT_KEY = "hadTakenFiveUnlimitedMeasurements"
        private const val LAST_CHANCE_TRIAL_POPUP_KEY = "lastChanceTrialPopup"
        private const val REMIND_ME_CLICKED_KEY = "IS_REMIND_ME_CLICK"
        private const val HAD_GIFT_MEASUREMENT_SHOWN = "hadGiftMeasurementShown"
        private const val IS_SIGN_OUT_KEY = "isSignOut"
        private const val DAYSCOUNT_KEY = "DAYS_COUNT"
        private const val LASTCHANCE_FIRSTTIME_KEY = "LAST_CHANCE_FIRST_TIME"
        private const val CHANGE_GOAL_KEY = "mChangeGoal"
        private const val GB_PLAN_COMPLETED_ITEMS_TODAY_KEY = "gb_plan_completed_items_today"
        private const val RANDOMIZE_ADS_KEY = "randomizeAdsKey"
        private const val MEASUREMENT_TAKEN_KEY = "MEASUREMENT_TAKEN"
        private const val CANCELLED_PROGRAM_KEY = "mCancelledProgram"
        private const val DIABETES_SURVEY_DIALOG_DISPLAYED_KEY = "DIABETES_SURVEY_DIALOG_DISPLAYED_KEY"
        private const val SODIUM_VALUE_KEY = "mSodiumValue"
        private const val REFERRAL_WELCOME_KEY = "pref_referral_welcome"
    }
}
