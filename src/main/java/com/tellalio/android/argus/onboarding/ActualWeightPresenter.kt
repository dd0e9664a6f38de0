/*
 * Drives the body-weight onboarding screen. onCreate subscribes to the profile stream, keeps the
 * profile and its units, and fills the view. onUnitChanged converts the typed number when the unit
 * changes. onNextClick validates it, stores it and moves to the next screen. Both dereference the
 * profile received in onCreate, and onDestroy must come last because it drops the context and
 * view.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter
import io.reactivex.disposables.CompositeDisposable
import java.text.NumberFormat

class ActualWeightPresenter(
    private var context: Context?,
    private var view: ActualWeightContract.View?,
    private val numberFormat: NumberFormat,
    private val sharedPreferences: SharedPreferences
) : ActualWeightContract.Presenter {

    private val disposable = CompositeDisposable()

    /**
     * Both stay null until the first profile emission in onCreate.
     */
    private var userProfile: UserProfile? = null
    private var unitsType: UnitsType? = null

    override fun onCreate() {
        val subscription = TestProfileRepositoryImpl.user.subscribe { userProfile ->
            this.userProfile = userProfile
            // A profile without units falls back to UnitsType.DEFAULT.
            unitsType = userProfile?.units ?: UnitsType.DEFAULT

            view!!.setWeightValue(this.userProfile!!)
            view!!.updateRadioButtons(unitsType!!)
            view!!.initBackArrow()
        }

        disposable.add(subscription)
    }

    override fun onNextClick(weightValue: String, isKGSelected: Boolean) {
        when {
            weightValue.isEmpty() -> {
                view!!.showAlertDialog(context!!.getString(R.string.confirm_body_weight))
            }
            // Only the exact strings "." and "0" are refused here; a value such as "0.0" goes on
            // to parsing.
            weightValue.equals(".", true) || weightValue.equals(
                "0",
                true
            ) -> view!!.showAlertDialog("Enter Valid Weight.")
            else -> {
                if (isKGSelected) {
                    unitsType = UnitsType.METRIC
                    val value: Float = DateUtils.tryParseFloat(weightValue.trim { it <= ' ' })
                    // Formatting with the injected NumberFormat and parsing again rounds the
                    // weight to that format's digits. For example, with two fraction digits,
                    // 72.456 becomes 72.46.
                    val svalue: Float = DateUtils.tryParseFloat(numberFormat.format(value).toString())
                    userProfile!!.weight = svalue.toDouble()
                    userProfile!!.units = UnitsType.METRIC
                } else {
                    unitsType = UnitsType.IMPERIAL
                    // Typed pounds pass through convertToSIUnits before being stored, so both
                    // branches store the weight in SI units.
                    userProfile!!.weight = getSIConvertedValue(weightValue)
                    userProfile!!.units = UnitsType.IMPERIAL
                }

                // The preference receives the already converted weight, narrowed to Float.
                sharedPreferences.edit().putFloat("USERS_ACTUAL_WEIGHT", userProfile!!.weight!!.toFloat()).apply()

                TestProfileRepositoryImpl.updateUser(userProfile!!)

                view!!.callNextIntent(unitsType!!)
            }
        }
    }

    private fun getSIConvertedValue(weightValue: String): Double {
        val value: Float = DateUtils.tryParseFloat(weightValue.trim { it <= ' ' })
        val svalue: Float = DateUtils.tryParseFloat(numberFormat.format(value).toString())
        return PoundUnitsConverter().convertToSIUnits(svalue.toDouble())
    }

    override fun onUnitChanged(unitsType: UnitsType, weightValue: String) {
        // Any unit other than METRIC converts the typed value with convertFromSIUnits and
        // highlights the second radio button.
        if (unitsType != UnitsType.METRIC) {
            view!!.setRadioButtonColor(R.color.light_grey_color, R.color.label_color)
            // Empty input only recolors the radio buttons and returns before any conversion.
            if (weightValue.isEmpty()) return
            val len = weightValue.length
            val value: Float = DateUtils.tryParseFloat(weightValue.trim { it <= ' ' })
            val svalue: Float = DateUtils.tryParseFloat(numberFormat.format(value).toString())

            //Convert kg to lbs
            val converter = PoundUnitsConverter()
            var siValue: Double =
                if (userProfile!!.weight != null) {
                    if (userProfile!!.weight!! - value > 1) {
                        converter.convertFromSIUnits(svalue.toDouble())
                    } else converter.convertFromSIUnits(svalue.toDouble())
                } else converter.convertFromSIUnits(svalue.toDouble())

            view!!.updateWeightValue(siValue, unitsType)
        } else {
            view!!.setRadioButtonColor(R.color.label_color, R.color.light_grey_color)
            if (weightValue.isEmpty()) return
            // Switching to METRIC converts the typed value with getSIConvertedValue, the same path
            // onNextClick uses for pounds.
            val siConvertedValue = getSIConvertedValue(weightValue)

            view!!.updateWeightValue(siConvertedValue, unitsType)
        }
    }

    override fun onResume() {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the soft keyboard with SHOW_FORCED each time the screen resumes.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

        view!!.setupRadioCheckedListener()
    }

    override fun onDestroy() {
        // Clearing disposes the profile subscription so it stops calling into the view, which is
        // nulled below.
        disposable.clear()

        context = null
        view = null
    }
}
