/*
 * Describes one kind of goal for a dotted seek bar. The base class loads a float array resource
 * into rawValues. Subclasses supply the type key, value formatting, units, labels, dot positions
 * and captions, built from those values and the user profile.
 */
package com.tellalio.android.argus.goals

import android.content.res.Resources

import com.tellalio.android.argus.api.model.UserProfile

abstract class GoalDescriptor(resources: Resources, arrayId: Int, userProfile: UserProfile) {

    val rawValues: FloatArray

    protected var userProfile: UserProfile = userProfile

    init {
        // Entries that are missing or are not floats read as 0f, and the typed array is recycled
        // once it has been copied.
        val typedArray = resources.obtainTypedArray(arrayId)
        rawValues = FloatArray(typedArray.length())
        for (i in 0..typedArray.length() - 1) {
            rawValues[i] = typedArray.getFloat(i, 0f)
        }
        typedArray.recycle()
    }

    abstract fun getType(): String

    abstract fun getFormattedValue(value: Double): CharSequence

    abstract fun getFormattedValue(value: Double, userProfile: UserProfile): CharSequence

    abstract fun getNumbers(): MutableList<DottedSeekBarElement<String>>

    abstract fun getUnits(): String

    abstract fun getDotsPositions(): MutableList<DottedSeekBarElement<Int>>

    abstract fun getCaptions(resources: Resources): MutableList<DottedSeekBarElement<String>>

    abstract fun getSelectedText(resources: Resources): CharSequence
}
