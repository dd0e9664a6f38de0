/*
 * Implements ProjectPreferences over two private SharedPreferences files. PROJECT_PREFERENCES
 * holds the education-library popup flag and the account flag, and APP_Preferences holds the rest.
 * Getters fall back to 0, false or an empty string, and each setter applies a single key
 * asynchronously.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences

import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log

class ProjectPreferencesImpl(val context: Context = AppContextProvider.getContext()): ProjectPreferences {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
    // Legacy preferences file, still used for most values
    private val oldPrefs: SharedPreferences = context.getSharedPreferences(PREFERENCES_KEY_OLD, Context.MODE_PRIVATE)

    /**
     * This is a getter, not a stored editor: every access creates a fresh Editor. A put and its
     * apply() must therefore stay in one chained expression, or the write is lost.
     */
    private val editPrefs: SharedPreferences.Editor
    get() = prefs.edit()

    /**
     * Returns 0 when no date is stored, so an unset date reads the same as a stored 0.
     */
    override var reportsToDate: Long
        get() = oldPrefs.getLong(REPORTS_TO_DATE, 0)
        set(value) {
            oldPrefs.edit().putLong(REPORTS_TO_DATE, value).apply()
        }

    override var reportsFromDate: Long
        get() = oldPrefs.getLong(REPORTS_FROM_DATE, 0)
        set(value) {
            oldPrefs.edit().putLong(REPORTS_FROM_DATE, value).apply()
        }
    override var isSetFreeInsightReport: Boolean
        get() = oldPrefs.getBoolean(SET_FREE_INSIGHT_REPORT, false)
        set(value) {
            oldPrefs.edit().putBoolean(SET_FREE_INSIGHT_REPORT, value).apply()
        }

    /**
     * Uses the same key string as the IHRPreferencesImpl program-dialog flag, but in
     * APP_Preferences, so the two values are stored separately.
     */
    override var isProgramDialog: Boolean
        get() = oldPrefs.getBoolean(PROGRAM_DIALOG, false)
        set(value) {
            oldPrefs.edit().putBoolean(PROGRAM_DIALOG, value).apply()
        }

    override var isHavePromoCode: Boolean
        get() = oldPrefs.getBoolean(HAVE_PROMO_CODE, false)
        set(value) {
            oldPrefs.edit().putBoolean(HAVE_PROMO_CODE, value).apply()
        }

    override var isEducationLibraryWelcomePopupShown: Boolean
        get() = prefs.getBoolean(EDUCATION_LIBRARY_WELCOME_POPUP_SHOWN, false)
        set(value){
            editPrefs.putBoolean(EDUCATION_LIBRARY_WELCOME_POPUP_SHOWN, value).apply()
        }

    /**
     * With the "" default a missing key already yields "", so only containsReminderTime tells an
     * unset reminder from a stored empty string.
     */
    override var reminderTime: String
    get() = oldPrefs.getString(REMINDER_TIME, "") ?: ""
    set(value) {
        oldPrefs.edit().putString(REMINDER_TIME, value).apply()
    }
    override fun containsReminderTime(): Boolean = oldPrefs.contains(REMINDER_TIME)

    override var isUserCreatedAnAccountOrLoggedIn: Boolean
    get() = prefs.getBoolean(USER_CREATED_AN_ACCOUNT_OR_LOGGED_IN, false)
    set(value) {
        // Logs every assignment, including repeated writes of the same value.
        Log.d(LOG_TAG, "User created an account - $value")
        editPrefs.putBoolean(USER_CREATED_AN_ACCOUNT_OR_LOGGED_IN, value).apply()
    }
    /**
     * The file names and keys are persisted. PREFERENCES_KEY_OLD must stay unchanged, or the
     * legacy values can no longer be found.
     */
    companion object{
        private const val PREFERENCES_KEY = "PROJECT_PREFERENCES"
        private const val REMINDER_TIME = "Reminder_Time"
        private const val PREFERENCES_KEY_OLD = "APP_Preferences"
        private const val REPORTS_FROM_DATE = "Prefs_From_Date"
        private const val REPORTS_TO_DATE = "Prefs_To_Date"
        private const val SET_FREE_INSIGHT_REPORT = "FirsTimeShowDialog"
        private const val PROGRAM_DIALOG = "mProgramDialog"
        private const val HAVE_PROMO_CODE = "HavePromoCode"
        private const val EDUCATION_LIBRARY_WELCOME_POPUP_SHOWN = "EDUCATION_LIBRARY_WELCOME_POPUP_SHOWN"
        private const val USER_CREATED_AN_ACCOUNT_OR_LOGGED_IN = "USER_CREATED_AN_ACCOUNT_OR_LOGGED_IN"
        private const val LOG_TAG = "ProjectPreferencesImpl"
    }

}
