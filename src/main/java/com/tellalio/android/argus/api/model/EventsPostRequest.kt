/*
 * Request body that carries its events as one String rather than a structured list.
 */
package com.tellalio.android.argus.api.model

data class EventsPostRequest(
        val events: String
)
