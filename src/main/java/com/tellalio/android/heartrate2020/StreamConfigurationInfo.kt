package com.tellalio.android.heartrate2020

/**
 * Stores supported high speed frame rate ranges along with their associated size.
 */
class StreamConfigurationInfo(
    val ranges: List<HighSpeedRangeSizeInfo>
)
