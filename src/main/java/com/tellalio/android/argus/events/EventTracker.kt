/*
 * Contract for recording named analytics events, with optional JSON details attached.
 */
package com.tellalio.android.argus.events

import com.google.gson.JsonObject

interface EventTracker {
    fun track(event: String)
    fun track(event: String, details: JsonObject?)
}
