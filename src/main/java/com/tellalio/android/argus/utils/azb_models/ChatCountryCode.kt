/*
 * Immutable record pairing a name and value with an integer weight.
 */
package com.tellalio.android.argus.utils.azb_models

data class ChatCountryCode(
    val name: String,
    val weight: Int,
    val value: String
)
