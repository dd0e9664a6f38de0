/*
 * Lets an A1C calculator show an estimate, mark it unknown, or hide it.
 */
package com.tellalio.android.argus.glucose.a1c

interface A1CView {
    fun showEstimatedA1C(value: Double)

    fun showUnknownEstimatedA1C()

    fun hideEstimatedA1C()

    fun setA1CButtonOpensPremium(shouldOpen: Boolean)
}
