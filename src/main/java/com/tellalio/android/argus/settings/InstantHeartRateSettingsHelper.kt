/*
 * Adds the heart-rate options to a SettingsFragment and writes the user's edits back. Each add
 * method registers a switch or number option under an id from the companion object, and takes its
 * starting value from the UserProfile or from IhrSharedPreferencesHelper. onOptionValueChanged
 * later receives the same id and stores the new value in the same place, and passes any id it does
 * not match on to SettingsHelper. The bounds for the two number options come from dimen resources
 * read once at construction, and both options use a pass-through bpm converter whatever the user's
 * units.
 */
package com.tellalio.android.argus.settings

import android.content.Context
import android.util.TypedValue

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.calculateMaxHR
import com.tellalio.android.argus.api.model.calculateRestingHR
import com.tellalio.android.argus.broadcast.BroadcastManager
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.utils.units_converts.SIUnitPassThroughConverter
import com.tellalio.android.argus.utils.units_converts.UnitsConverter
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper

class InstantHeartRateSettingsHelper(profile: UserProfile, context: Context) :
    SettingsHelper(profile, context) {

    /**
     * These are the default, lower and upper bounds given to the maximum heart rate number option,
     * and the resting trio below plays the same role. They are read while the object is built, so
     * the context held by SettingsHelper must already be usable at that point.
     */
    private val mDefaultMaximumHeartRate = getDouble(R.dimen.default_maximum_heart_rate)
    private val mMinimumMaximumHeartRate = getDouble(R.dimen.minimum_maximum_heart_rate)
    private val mMaximumMaximumHeartRate = getDouble(R.dimen.maximum_maximum_heart_rate)

    private val mDefaultRestingHeartRate = getDouble(R.dimen.default_resting_heart_rate)
    private val mMinimumRestingHeartRate = getDouble(R.dimen.minimum_resting_heart_rate)
    private val mMaximumRestingHeartRate = getDouble(R.dimen.maximum_resting_heart_rate)

    /**
     * Resolves references, then returns the TypedValue float payload widened to Double, so the
     * resource must be stored as a float value for the number to come out as intended.
     */
    private fun getDouble(identifier: Int): Double {
        val value: TypedValue = TypedValue()
        context.resources.getValue(identifier, value, true)
        return value.float.toDouble()
    }

    override fun onOptionValueChanged(
        fragment: OptionsFragment?,
        optionId: Int,
        optionValueFrom: Any?,
        optionValueTo: Any?
    ) {
        // Null handling differs by case. The tag menu, beep, flash and article cases ignore a null
        // value. Auto stop and heart health circles always write a null through. The remaining
        // cases write whenever the new value differs from the stored one, with null counted as a
        // difference.
        when (optionId) {
            OPTION_ID_HEARTRATE_AUTOMATIC_TAG -> {
                val checked = optionValueTo as Boolean?
                if (checked != null) {
                    IhrSharedPreferencesHelper.setDisplayTagMenuVisible(checked, context)
                }
            }

            OPTION_ID_HEARTRATE_AUTO_STOP -> {
                val autoMeasureStop = optionValueTo as Boolean?
                if (autoMeasureStop == null || autoMeasureStop != userProfile.isAutoMeasureStopEnable(true)) {
                    userProfile.setAutoMeasureStop(autoMeasureStop)
                }
            }

            OPTION_ID_HEARTRATE_AGE -> {
                val basedOnAgeEnabled = optionValueTo as Boolean?
                if (basedOnAgeEnabled != userProfile.isBasedOnAgeEnabled) {
                    userProfile.isBasedOnAgeEnabled = basedOnAgeEnabled
                }
            }

            OPTION_ID_HEARTRATE_TAGS -> {
                val tagsEnabled = optionValueTo as Boolean?
                if (tagsEnabled != userProfile.areTagsEnabled()) {
                    userProfile.setTagsEnabled(tagsEnabled)
                }
            }

            OPTION_ID_HEARTRATE_BEEP_WITH_PULSE -> {
                val beepWithPulse = optionValueTo as Boolean?
                if (beepWithPulse != null && beepWithPulse != userProfile.beepWithPulse) {
                    userProfile.setBeepWithPulse(beepWithPulse)
                }
            }

            OPTION_ID_HEARTRATE_TOGGLE_FLASH -> {
                val toggleFlash = optionValueTo as Boolean?
                if (toggleFlash != null && toggleFlash != userProfile.toggleFlash) {
                    userProfile.setToggleFlash(toggleFlash)
                }
            }

            OPTION_ID_HEARTHEALTH_CIRCLES -> {
                val heartHealthCircle = optionValueTo as Boolean?
                if (heartHealthCircle == null || heartHealthCircle != userProfile.isHeartHealthProgram) {
                    userProfile.setHeartHealthCircle(heartHealthCircle)
                }
            }

            OPTION_ID_IHR_RESTING -> {
                // The option may report any Number type, so an Int 60 becomes 60.0 before it is
                // compared with the stored Double. A null passes through unchanged and is written
                // if a value was stored.
                val restingHR = (optionValueTo as Number?)?.toDouble()
                if (restingHR != userProfile.restingHR) {
                    userProfile.restingHR = restingHR
                }
            }

            OPTION_ID_IHR_MAXIMUMHR -> {
                val maximumHR = (optionValueTo as Number?)?.toDouble()
                if (maximumHR != userProfile.maximumHR) {
                    // The comparison reads maximumHR but the write goes through setMaximuHR rather
                    // than the property setter.
                    userProfile.setMaximuHR(maximumHR)
                }
            }

            OPTION_ID_SHOW_HEART_ARTICLES -> {
                val visibilityChanged = optionValueTo as Boolean?
                if (visibilityChanged != null) {
                    // The preference is stored before the broadcast, so any receiver that reads it
                    // on arrival finds the new visibility.
                    IhrSharedPreferencesHelper.setBlogSectionVisible(visibilityChanged, context)
                    BroadcastManager.sendHeartArticlesVisiblityChangedBroadcast(context)
                }
            }

            else -> super.onOptionValueChanged(
                fragment,
                optionId,
                optionValueFrom,
                optionValueTo
            )
        }
    }

    /**
     * The option starts from maxHR, which is computed from the profile, rather than from the raw
     * stored maximum.
     */
    fun addMaximumHeartRate(settingsFragment: SettingsFragment) {
        addMaximumHeartRate(OPTION_ID_IHR_MAXIMUMHR, maxHR, settingsFragment)
    }

    /**
     * The id must be one that onOptionValueChanged or SettingsHelper handles, otherwise edits to
     * this option are not stored. The converter is looked up by the profile's units, and a
     * UnitsType with no entry in HEARTRATE_CONVERTERS throws at the !!.
     */
    fun addMaximumHeartRate(id: Int, value: Double, settingsFragment: SettingsFragment) {
        val unitsType: UnitsType = userProfile.unitsOrDefault
        settingsFragment.addOptionWithNumberValue(
            id,
            true,
            context.getText(R.string.activity_settings_option_maximumheartrate_title),
            value,
            mDefaultMaximumHeartRate,
            mMinimumMaximumHeartRate,
            mMaximumMaximumHeartRate,
            0,
            null,
            HEARTRATE_CONVERTERS[unitsType]!!,
            null,
            null
        )
    }


    @JvmOverloads
    fun addAgeValue(settingsFragment: SettingsFragment, value: Boolean = userProfile.isBasedOnAgeEnabled(true)) {
        addAgeValue(OPTION_ID_HEARTRATE_AGE, settingsFragment, value)
    }

    @JvmOverloads
    fun addAgeValue(id: Int, settingsFragment: SettingsFragment, value: Boolean = userProfile.isBasedOnAgeEnabled(true)) {
        settingsFragment.addOptionWithSwitchValue(
            id,
            true,
            context.getText(R.string.activity_settings_option_heartrate_age_title),
            value,
            null
        )
    }

    /**
     * The switch shows beepWithPulseOrDefault, but the handler ignores a null value, so this
     * option can only ever store true or false.
     */
    fun addBeepWithPulse(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
            OPTION_ID_HEARTRATE_BEEP_WITH_PULSE,
            true,
            context.getText(R.string.activity_settings_option_heartrate_beep_with_pulse),
            userProfile.beepWithPulseOrDefault
        )
    }

    /**
     * The state lives in IhrSharedPreferencesHelper rather than in the profile, which is the same
     * place the OPTION_ID_HEARTRATE_AUTOMATIC_TAG case writes it.
     */
    fun addAutomaticTag(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
            OPTION_ID_HEARTRATE_AUTOMATIC_TAG,
            true,
            context.getText(R.string.activity_settings_option_heartrate_display_tag_menu),
            IhrSharedPreferencesHelper.isDisplayTagMenuVisible(context)
        )
    }

    fun addToggleFlash(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
            OPTION_ID_HEARTRATE_TOGGLE_FLASH,
            true,
            context.getText(R.string.activity_settings_option_heartrate_toggle_flash),
            userProfile.toggleFlashOrDefault
        )
    }

    fun addAutoStopValue(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
            OPTION_ID_HEARTRATE_AUTO_STOP,
            true,
            context.getText(R.string.activity_settings_option_heartrate_autostop_title),
            userProfile.isAutoMeasureStopEnable(true)
        )
    }

    fun addShowHeartArticles(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
            OPTION_ID_SHOW_HEART_ARTICLES,
            true,
            context.getText(R.string.activity_settings_option_show_heart_articles),
            IhrSharedPreferencesHelper.isBlogSectionVisible(context)
        )
    }

    /**
     * A null program flag is shown as off.
     */
    override fun addHeartHealthCircles(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
            OPTION_ID_HEARTHEALTH_CIRCLES,
            true,
            context.getText(R.string.activity_settings_option_hearthealth_cirlces_title),
            userProfile.isHeartHealthProgram ?: false
        )
    }

    /**
     * Like addMaximumHeartRate, the option starts from the computed restingHR, not from the stored
     * field.
     */
    fun addRestingHeartRate(settingsFragment: SettingsFragment) {
        addRestingHeartRate(OPTION_ID_IHR_RESTING, restingHR, settingsFragment)
    }

    /**
     * The bounds come from the resting-rate dimen trio, and the same converter lookup applies, so
     * the same !! failure is possible for an unmapped UnitsType.
     */
    fun addRestingHeartRate(id: Int, value: Double, settingsFragment: SettingsFragment) {
        val unitsType: UnitsType = userProfile.unitsOrDefault

        settingsFragment.addOptionWithNumberValue(
            id,
            true,
            context.getText(R.string.activity_settings_option_restingheartrate_title),
            value,
            mDefaultRestingHeartRate,
            mMinimumRestingHeartRate,
            mMaximumRestingHeartRate,
            0,
            null,
            HEARTRATE_CONVERTERS[unitsType]!!,
            null,
            null
        )
    }

    /**
     * Both rates are recomputed from the profile on every read and nothing is cached, so they
     * reflect writes made by onOptionValueChanged.
     */
    val maxHR: Double
        get() = userProfile.calculateMaxHR()

    val restingHR: Double
        get() = userProfile.calculateRestingHR()

    /**
     * These ids link each add method to its case in onOptionValueChanged. They must not collide
     * with ids that SettingsHelper handles, because a matching case here runs instead of the super
     * call.
     */
    companion object {

        const val OPTION_ID_HEARTRATE_AUTO_STOP: Int = 66
        const val OPTION_ID_HEARTRATE_AGE: Int = 67
        const val OPTION_ID_HEARTRATE_TAGS: Int = 68
        const val OPTION_ID_HEARTRATE_BEEP_WITH_PULSE = 69
        const val OPTION_ID_HEARTRATE_TOGGLE_FLASH = 73
        const val OPTION_ID_HEARTHEALTH_CIRCLES = 71
        const val OPTION_ID_IHR_RESTING = 22
        const val OPTION_ID_IHR_MAXIMUMHR = 23
        const val OPTION_ID_SHOW_HEART_ARTICLES = 24
        const val OPTION_ID_HEARTRATE_AUTOMATIC_TAG = 80
        // Both unit systems map to the same bpm pass-through converter, so heart rate values are
        // shown the same way in imperial and metric.
        private  val HEARTRATE_CONVERTERS = hashMapOf<UnitsType, UnitsConverter>(
            UnitsType.IMPERIAL to SIUnitPassThroughConverter("bpm"),
            UnitsType.METRIC to SIUnitPassThroughConverter("bpm")
        )
        private  val LOG_TAG: String = "InstantHeartRateSettingsHelper"
    }
}
