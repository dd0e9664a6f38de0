/*
 * Declares the stored settings of the IHR app. These cover health values such as cholesterol and
 * sodium, program selection, ad rotation, per-app index sets, user identity, birth date and
 * gender, and one-time dialog, onboarding and measurement flags. GoogleFitIHRPreferences extends
 * this contract with the Google Fit flag.
 */
package com.tellalio.android.argus.preferences

interface IHRPreferences {

    /**
     * The caller supplies the fallback value for the read.
     */
    fun getCholesterolValue(defaultValue: Float): Float

    fun setCholesterolValue(value: Float)

    fun setRemindMeClicked(value: Boolean)

    fun setCancelledProgram(value: Boolean)


    fun setGetSelectedProgram(value: String)

    var isSelectedProgram: Boolean


    var isSelectedLocalProgram: Boolean

    fun setIsFirstLaunch(value: Boolean)

    var randomizeAds: Boolean


    fun getNextAdIndex(defaultValue: Int): Int

    fun setNextAdIndex(value: Int)

    /**
     * The caller passes the app name together with a fallback set of indexes.
     */
    fun getAppIndexes(appName: String, indexes: Set<String>): Set<String>

    /**
     * Accepts elements that may be null, while getAppIndexes returns non-null strings.
     */
    fun setAppIndexes(appName: String, indexes: Set<String?>)

    fun setDaysCount(value: Long)

    fun setChangeGoal(value: Boolean)

    fun setStartDate(value: Long)

    fun getGBPlanCompletedItemsToday(key: String): String?

    fun containsDaysCount(): Boolean

    fun isReferralWelcomeVisited(): Boolean

    fun setReferralWelcomeVisited(value: Boolean)

    fun isShowHeartHealthCircles(defaultValue: Boolean): Boolean

    fun setShowHeartHealthCircles(value: Boolean)

    /**
     * Nullable, matching setUserId, which accepts null.
     */
    val userId: String?

    fun setUserId(userId: String?)

    fun setLastChanceFirstTime(value: Boolean)


    var isLastChanceTrialPopup: Boolean

    fun setInsightView(value: Boolean)


    var isProgramDialog: Boolean

    fun setSodiumValue(value: Float)

    fun getSodiumValue(defaultValue: Float): Float

    var isSignOut: Boolean


    var isActivateAccount: Boolean



    var isPremiumKit: Boolean


    var isOnLaunch: Boolean


    var isHadTakenFiveUnlimitedMeasurement: Boolean


    var isHadTakenLimitedMeasurement: Boolean



    var dateOfBirthValue: String

    var genderValue: String

    /**
     * Read-only here, while setIsFirstLaunch writes it.
     */
    val isFirstLaunch: Boolean

    fun setDiabetesSurveyDialogDisplayed(value: Boolean)

    fun hasDiabetesSurveyDialogBeenDisplayed(): Boolean

    var isOnboarding: Boolean



    var isMeasurementTaken: Boolean


    var isGiftMeasurementPopup: Boolean
}
