/*
 * Declares stored report dates, a reminder time, and one-time UI and account flags.
 * containsReminderTime tells an unset reminder from a stored one.
 */
package com.tellalio.android.argus.preferences

interface ProjectPreferences {
    var reportsToDate: Long

    var reportsFromDate: Long

    var isSetFreeInsightReport: Boolean

    var isProgramDialog: Boolean

    var isHavePromoCode: Boolean

    var reminderTime: String

    var isEducationLibraryWelcomePopupShown: Boolean

    var isUserCreatedAnAccountOrLoggedIn: Boolean

    fun containsReminderTime(): Boolean
}
