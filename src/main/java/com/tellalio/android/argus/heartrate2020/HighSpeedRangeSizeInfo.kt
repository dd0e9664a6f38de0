/*
 * Pairs a mutable integer list, named range, with an Android Size.
 */
package com.tellalio.android.argus.heartrate2020

import android.util.Size

data class HighSpeedRangeSizeInfo (
    val range: MutableList<Int>,
    val size: Size
)
