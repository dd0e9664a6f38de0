/*
 * A named analytics event with optional JSON details and a creation-time epoch-millisecond
 * timestamp; equals and hashCode compare only event.
 */
package com.tellalio.android.argus.api.model

import com.google.gson.JsonObject
import java.util.Date

data class AnalyticsEvent(
    val event: String
) {
    var details: JsonObject? = null
    var timestamp = Date().time

    override fun toString(): String {
        return "AnalyticsEvent(event='$event', details=$details, timestamp=$timestamp)"
    }
}
