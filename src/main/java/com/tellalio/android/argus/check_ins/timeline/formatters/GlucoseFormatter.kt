/*
 * Formats a glucose reading as a rounded whole number followed by a space. It can pass the text
 * through an optional decorator, and always wraps the result in a SpannableString. The units
 * string chooses the arithmetic: a reading is rounded as given when the units equal UNIT_MGDL, and
 * divided by 18 before rounding for any other units. The units are set through the constructor or
 * setUnits and are returned unchanged by getUnit.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters

import android.text.SpannableString
import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator
import java.util.Locale

class GlucoseFormatter() : NumberFormatter {
    private var mUnits = ""
    private var mRelativeUnitsHeight = 0.65f

    constructor(units: String) : this() {
        mUnits = units
    }

    override fun setPreciseFormat(preciseFormat: Boolean, value: Int) {

    }

    fun setUnits(units: String) {
        mUnits = units
    }

    override fun setRelativeUnitsHeight(relativeUnitsHeight: Float) {
        // Clamps the height into [0.1, 1], so 1.5 becomes 1 and 0.05 becomes 0.1.
        mRelativeUnitsHeight = Math.max(0.1f, Math.min(1f, relativeUnitsHeight))
    }

    override fun format(beatsPerMinute: Number): CharSequence {
        return format(beatsPerMinute, null)
    }

    override fun format(
            beatsPerMinute: Number,
            charSequenceDecorator: CharSequenceDecorator?
    ): CharSequence {
        // Example: with mg/dL, 99.6 rounds to 100; with mmol/L, 180 / 18 gives 10.
        val roundSugarGlucoseValue: Int =
                if (mUnits == UNIT_MGDL) {
                    Math.round(beatsPerMinute.toDouble()).toInt()
                } else {
                    Math.round((beatsPerMinute.toDouble() / 18.0f)).toInt()
                }
        val formatter =
                String.format(Locale.getDefault(), "%d ", roundSugarGlucoseValue)
        var sb: CharSequence = formatter
        if (charSequenceDecorator != null) {
            sb = charSequenceDecorator.decorate(sb)
        }
        return SpannableString(sb)
    }

    override fun getUnit(): CharSequence {
        return mUnits
    }

    override fun formatPlural(value: Number, decorator: CharSequenceDecorator): CharSequence? {
        return null
    }

    companion object {
        const val UNIT_MGDL = "mg/dL"
        const val UNIT_MMOL = "mmol/L"
    }
}
