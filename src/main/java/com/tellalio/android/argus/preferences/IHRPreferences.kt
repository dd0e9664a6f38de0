package com.tellalio.android.argus.preferences

/**
 * Per-user IHR settings; GoogleFitIHRPreferences adds the Google Fit flag.
 */
interface IHRPreferences {

    fun getCholesterolValue(defaultValue: Float): Float

    fun setCholesterolValue(value: Float)

    fun setRemindMeClicked(value: Boolean)

    fun setCancelledProgram(value: Boolean)

    fun setSelectedProgram(value: Boolean)

    fun setGetSelectedProgram(value: String?)

    val isSelectedProgram: Boolean

    fun setSelectedLocalProgram(value: Boolean)

    val isSelectedLocalProgram: Boolean

    fun setIsFirstLaunch(value: Boolean)

    /**
     * Read with setRandomizeAds; getNextAdIndex and setNextAdIndex keep a separate Int position.
     */
    val randomizeAds: Boolean

    fun setRandomizeAds(value: Boolean)

    fun getNextAdIndex(defaultValue: Int): Int

    fun setNextAdIndex(value: Int)

    /**
     * appName selects the entry; getter and setter both accept null for it.
     */
    fun getAppIndexes(appName: String?, indexes: Set<String>?): Set<String>?

    fun setAppIndexes(appName: String?, indexes: Set<String>?)

    /**
     * containsDaysCount lets callers tell a never-set count from a stored value.
     */
    fun setDaysCount(value: Long)

    fun setChangeGoal(value: Boolean)

    fun setStartDate(value: Long)

    fun getGBPlanCompletedItemsToday(key: String?): String?

    fun containsDaysCount(): Boolean

    val isReferralWelcomeVisited: Boolean

    fun setReferralWelcomeVisited(value: Boolean)

    fun isShowHeartHealthCircles(defaultValue: Boolean): Boolean

    fun setShowHeartHealthCircles(value: Boolean)

    /**
     * Nullable both ways; setUserId accepts null.
     */
    val userId: String?

    fun setUserId(userId: String?)

    fun setLastChanceFirstTime(value: Boolean)

    fun setLastChanceTrialPopup(value: Boolean)

    val isLastChanceTrialPopup: Boolean

    fun setInsightView(value: Boolean)

    fun setProgramDialog(value: Boolean)

    val isProgramDialog: Boolean

    fun setSodiumValue(value: Float)

    fun getSodiumValue(defaultValue: Float): Float

    /**
     * Sign-out and account-activation states are separate flags, each with its own setter.
     */
    val isSignOut: Boolean

    fun setSignOut(status: Boolean)

    val isActivateAccount: Boolean

    fun setActivateAccount(status: Boolean)

    fun setPremiumKit(value: Boolean)

    val isPremiumKit: Boolean

    fun setOnLaunch(value: Boolean)

    val isOnLaunch: Boolean

    fun setHadTakenFiveUnlimitedMeasurement(value: Boolean)

    val isHadTakenFiveUnlimitedMeasurement: Boolean

    fun setHadTakenLimitedMeasurement(value: Boolean)

    val isHadTakenLimitedMeasurement: Boolean

    /**
     * Date of birth and gender are held as nullable strings, not parsed types.
     */
    fun setDateOfBirthValue(dateOfBirthValue: String?)

    fun setGenderValue(genderValue: String?)

    val dateOfBirthValue: String?

    val genderValue: String?

    val isFirstLaunch: Boolean

    fun setDiabetesSurveyDialogDisplayed(value: Boolean)

    fun hasDiabetesSurveyDialogBeenDisplayed(): Boolean

    val isOnboarding: Boolean

    fun setOnboarding(value: Boolean)

    fun setMeasurementTaken(value: Boolean)

    val isMeasurementTaken: Boolean

    fun setGiftMeasurementPopup(value: Boolean)

    val isGiftMeasurementPopup: Boolean
}
