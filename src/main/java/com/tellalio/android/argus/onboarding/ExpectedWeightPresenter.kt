/*
 * Runs the onboarding screen where the user enters an expected weight in kilograms or pounds.
 * onCreate subscribes to the user profile stream, settles the unit type and fills the view from a
 * stored preference value. onNextClick validates the text, stores the weight in kilograms under
 * that same key, adds a weight goal, pushes the profile back and picks the next screen by
 * comparing the entry with the profile's current weight. onUnitChanged converts the typed text
 * when the unit radio buttons change, and onDestroy clears the view and context.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter
import java.text.NumberFormat

class ExpectedWeightPresenter(
    private var context: Context?,
    private var view: ExpectedWeightContract.View?,
    private val mSharedPreferences: SharedPreferences?,
    profileRetriever: UserProfileRetriever?,
    private val numberFormat: NumberFormat,
    private var unitsType: UnitsType?
) : ExpectedWeightContract.Presenter {

    /**
     * Set only by the onCreate subscription; onNextClick force-unwraps it when updating the user,
     * so a profile must have arrived first.
     */
    private var mUserProfile: UserProfile? = null
    private val goalsService: GoalsService = GoalsService.Default()

    override fun onCreate() {
        TestProfileRepositoryImpl.user.subscribe { userProfile: UserProfile? ->
            mUserProfile = userProfile
            SettingsHelper(mUserProfile!!, context!!)

            // A unit type passed to the constructor wins and is copied onto the profile; otherwise
            // the profile's units are used, falling back to DEFAULT.
            if (unitsType == null) {
                unitsType =
                    if (mUserProfile != null) {
                        if (mUserProfile!!.units != null) mUserProfile!!.units else UnitsType.DEFAULT
                    } else {
                        UnitsType.DEFAULT
                    }
            } else {
                mUserProfile!!.units = unitsType
            }
            if (mSharedPreferences != null) {
                // onNextClick stores kilograms under this key, so imperial users see the value
                // converted to pounds; with nothing stored, 0 is shown.
                val caloriesPerWeek = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0f)
                view!!.setWeightValue(
                    if (unitsType == UnitsType.IMPERIAL) PoundUnitsConverter().convertFromSIUnits(caloriesPerWeek.toDouble()).toFloat()
                    else caloriesPerWeek
                )
            }
            view!!.updateRadioButtons(unitsType)
            view!!.initBackArrow()
        }
    }

    override fun onNextClick(weightValue: String?, isKGSelected: Boolean) {
        // Check if the edit text not empty
        var weightValueData: Float
        if (weightValue!!.isEmpty()) {
            val message = context!!.getString(R.string.confirm_body_weight)
            view!!.showAlertDialog(message)
            return
        }

        // Only the exact strings "." and "0" are rejected here; "0.0" or "00" go on.
        if (weightValue.equals(".", ignoreCase = true) || weightValue.equals("0", ignoreCase = true)) {
            view!!.showAlertDialog("Enter Valid Weight.")
            return
        }

        if (weightValue.isNotEmpty()) {
            val weightVal = DateUtils.tryParseFloat(weightValue).toFloat()
            // The raw entry is written first and then overwritten further down by the kilogram
            // value, so the later write is what remains.
            mSharedPreferences!!.edit().putFloat("calorie_gain_lose_weight", weightVal)
                .apply()
        }

        // Check if the Radio Button kilograms is checked
        if (isKGSelected) {
            unitsType = UnitsType.METRIC
            val weightInput = weightValue.trim { it <= ' ' }
            val tempWeightData = DateUtils.tryParseFloat(weightInput).toFloat()
            // Formatting and reparsing rounds the number to numberFormat's fraction digits, so the
            // stored weight has the same precision as the one shown.
            weightValueData = DateUtils.tryParseFloat(numberFormat.format(tempWeightData).toString())
            mUserProfile?.units = UnitsType.METRIC
        } else {
            unitsType = UnitsType.IMPERIAL
            // The text is in pounds here and is converted to kilograms before being stored.
            weightValueData = getSIConvertedValue(weightValue).toFloat()
            mSharedPreferences!!.edit().putFloat("calorie_gain_lose_weight", weightValueData)
                .apply()
            mUserProfile?.units = UnitsType.IMPERIAL
        }

        mSharedPreferences!!.edit().putFloat("calorie_gain_lose_weight", weightValueData)
            .apply()
        // Rounded again after conversion so the goal and the comparison in callNextIntent use the
        // same precision.
        weightValueData = DateUtils.tryParseFloat(numberFormat.format(weightValueData))
        goalsService.addGoal("weight", weightValueData.toDouble())

        TestProfileRepositoryImpl.updateUser(mUserProfile!!)
        callNextIntent(weightValueData)
    }

    private fun callNextIntent(weightValueData: Float) {
        if (mUserProfile != null && mUserProfile!!.weight != null) {
            // Both weights are rounded the same way before comparing; equal means no change, so
            // calories_per_week is reset to 0 and detailed setup follows. If the profile or its
            // weight is null, no screen is opened.
            if (0 == weightValueData.compareTo(DateUtils.tryParseFloat(numberFormat.format(mUserProfile!!.weight)))) {
                mSharedPreferences!!.edit().putFloat("calories_per_week", 0f).apply()
                view!!.callNextIntent(CLASS_DETAILED_SETUP)
            } else {
                view!!.callNextIntent(CLASS_LOSEGAIN_SETUP)
            }
        }
    }

    /**
     * Trims the text, parses it, rounds it through numberFormat, then converts the pounds value to
     * SI units.
     */
    private fun getSIConvertedValue(weightValue: String?): Double = PoundUnitsConverter().convertToSIUnits(
        DateUtils.tryParseFloat(numberFormat.format(DateUtils.tryParseFloat(weightValue!!.trim { it <= ' ' }).toFloat()).toString()).toDouble()
    )

    override fun onUnitChanged(unitsType: UnitsType?, weightValue: String?) {
        // Switching to metric means the text still holds pounds, so it is converted to SI; the
        // else branch treats the text as kilograms and converts to pounds.
        if (unitsType == UnitsType.METRIC) {
            view!!.setRadioButtonColor(R.color.label_color, R.color.light_grey_color)
            if (weightValue!!.isNotEmpty()) {
                val SIUnitWeight = getSIConvertedValue(weightValue)
                view!!.updateWeightValue(SIUnitWeight.toString(), unitsType)
            }
        } else {
            view!!.setRadioButtonColor(R.color.light_grey_color, R.color.label_color)
            if (weightValue!!.isNotEmpty()) {
                val weightData = DateUtils.tryParseFloat(numberFormat.format(DateUtils.tryParseFloat(weightValue.trim { it <= ' ' }).toFloat()).toString()).toFloat()
                val importalWeight = PoundUnitsConverter().convertFromSIUnits(weightData.toDouble())
                view!!.updateWeightValue(importalWeight.toString(), unitsType)
            }
        }
    }

    override fun onResume() {
        val inputManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the soft keyboard open each time the screen resumes.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        view!!.setupRadioCheckedListener()
    }

    override fun onDestroy() {
        view = null
        context = null
    }

    companion object {
        /**
         * Codes handed to view.callNextIntent to choose the next onboarding screen.
         */
        var CLASS_DETAILED_SETUP = 0
        var CLASS_LOSEGAIN_SETUP = 1
    }

}
