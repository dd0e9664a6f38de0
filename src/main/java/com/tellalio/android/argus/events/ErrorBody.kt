/*
 * Error payload for events; Gson writes details under the JSON key "exception".
 */
package com.tellalio.android.argus.events

import com.google.gson.annotations.SerializedName

data class ErrorBody(@SerializedName("exception") val details: String)
