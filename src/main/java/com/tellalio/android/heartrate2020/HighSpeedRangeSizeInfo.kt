/*
 * Pairs a list of integers with an output Size, annotated as requiring API level 28.
 */
package com.tellalio.android.heartrate2020

import android.os.Build
import android.util.Size
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.P)
data class HighSpeedRangeSizeInfo(
    val range: List<Int>,
    val size: Size
)
