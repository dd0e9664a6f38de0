/*
 * Holds one codec's name, MIME types and flags, filled by getCodecInfo.
 */
package com.tellalio.android.heartrate2020

class CodecInfo {
    lateinit var name : String
    lateinit var supportedTypes : Array<String>
    var isEncoder : Boolean = false
    var isVendor : Boolean = false
}
