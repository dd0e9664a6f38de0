/*
 * Base for A1C calculators, which keep the view and react to day changes; release does nothing by
 * default.
 */
package com.tellalio.android.argus.glucose.a1c

import com.tellalio.android.argus.glucose.adapter.DaySection

abstract class A1C_Calculator(protected val view: A1CView) {

    abstract fun onDayChanged(daySection: DaySection?)

    open fun release() {}
}
