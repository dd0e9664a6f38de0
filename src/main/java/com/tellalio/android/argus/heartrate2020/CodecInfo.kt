/*
 * A plain holder for one codec's name, MIME types, and encoder and vendor flags.
 */
package com.tellalio.android.argus.heartrate2020

internal class CodecInfo {
    lateinit var name: String
    lateinit var supportedTypes: Array<String>
    var isEncoder: Boolean = false
    var isVendor: Boolean = false
}
