/*
 * Fills a number option's TextView with a gain or loss label for the chosen value. Each fill
 * starts a UserProfileRetriever with this object as listener; onRetrieved stores the profile,
 * which fillOptionView reads for units and weight, falling back to default units and 80.0 while no
 * profile has arrived. Whether the label reads as gain or loss comes from comparing a stored
 * weight with the profile weight, and the number itself is formatted by caloriesFormatNumberValue.
 */
package com.tellalio.android.argus.calories.common

import android.content.Context
import android.content.SharedPreferences
import android.text.SpannableStringBuilder
import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller
import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.units_converts.UnitsConverter

import java.text.NumberFormat

class NumberOptionFilter : NumberOptionValueViewFiller(),UserProfileRetriever.UserRetrieveListener {

    var mUserProfile: UserProfile? = null
    private var mUserProfileRetriever: UserProfileRetriever? = null
    var sharedPreferences: SharedPreferences = AppContextProvider.getContext()
            .getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
    /**
     * Read once when the object is created, with 0 when nothing is stored, so later changes to the
     * preference are not seen by this instance.
     */
    var gainLoseWeight = sharedPreferences.getFloat("calorie_gain_lose_weight",0f)


    override fun fillOptionView(optionView: TextView, optionValue: NumberOptionValue) {
        val gainLoseWeightValue = gainLoseWeight.toDouble()
        val value = optionValue.value
        mUserProfileRetriever = UserProfileRetriever()
        mUserProfileRetriever!!.setRetrieveListener(this)
        mUserProfileRetriever!!.retrieveCurrentProfile()

        if (value != null) {
            val context = AppContextProvider.getContext()
            var units: UnitsType? = UnitsType.DEFAULT
            var weight = 80.0
            if (mUserProfile != null) {
                units = mUserProfile!!.unitsOrDefault
                weight = mUserProfile!!.weightOrDefault
            }
           // Imperial units use 0.5 per step and all others 0.25, so a value of 2 gives 1.0
           // imperial or 0.5 otherwise, before unit conversion.
           val gainLoseNumber = value * if(units == UnitsType.IMPERIAL) 0.5 else 0.25
            val valueString = caloriesFormatNumberValue(gainLoseNumber, 2, optionValue.unitsConverter)
            val textValue : String
            // Gain only when the stored weight is strictly greater than the profile weight; equal
            // weights and the 0 default give the loss text.
            if (gainLoseWeightValue > weight){
                textValue = String.format(context.getString(R.string.gain_calories),valueString)
            }else{
                textValue = String.format(context.getString(R.string.lose_calories),valueString)
            }
            optionView.text = textValue
        } else {
            // Without a value the view shows the "---" placeholder, followed by the unit
            // abbreviation when the converter has one.
            val text = StringBuilder()
            text.append("---")
            val units = optionValue.unitsConverter.unitAbbreviation()
            if (units != null) {
                text.append(" ")
                text.append(units)
            }

            optionView.text = text.toString()
        }
    }

    override fun onRetrieved(userProfile: UserProfile) {
        mUserProfile = userProfile
    }

    companion object {

        /**
         * Converts from SI units, then formats in the default locale with one or two fraction
         * digits, so a converted 3 prints as 3.0 and 0.25 as 0.25; a null value returns "---" with
         * no unit.
         */
        fun caloriesFormatNumberValue(value: Double?, fractionDigits: Int, unitsConverter: UnitsConverter) : CharSequence {
            var string: CharSequence = "---"
            if (value != null) {
                val converted = unitsConverter.convertFromSIUnits(value)
                val formatter = NumberFormat.getInstance()
                formatter.maximumFractionDigits = fractionDigits
                formatter.minimumFractionDigits = 1
                formatter.minimumIntegerDigits = 1
                string = formatter.format(converted)

                val units = unitsConverter.unitAbbreviation()
                if (units != null) {
                    val builder = SpannableStringBuilder()
                    builder.append(string)
                    builder.append(" ")
                    builder.append(units)
                    string = builder
                }

            }

            return string
        }
    }
}
