/*
 * Value of a name, an integer weight and a string value, compared by all three.
 */
package com.tellalio.android.argus.chat

data class ChatCountryCode(val name: String, val weight: Int, val value: String)
