/*
 * Holds a mutable list of HighSpeedRangeSizeInfo range-and-size pairs.
 */
package com.tellalio.android.argus.heartrate2020

class StreamConfigurationInfo (
        val ranges: MutableList<HighSpeedRangeSizeInfo>
){
}
