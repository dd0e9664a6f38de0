/*
 * Log tag shared by the event tracker's caching and sending code.
 */
package com.tellalio.android.argus.events

internal const val CACHE_LOG_TAG = "TellalioEventTrackerCache"
