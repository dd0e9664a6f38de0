/*
 * One friend entry with a required id; Jackson maps the snake_case has_argus and privacy_group
 * keys.
 */
package com.tellalio.android.argus.api.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ChatFriend(
        val summary: ChatSummary?,
        val name: String?,
        val id: String,
        @JsonProperty("has_argus") val hasArgus: Boolean?,
        @JsonProperty("privacy_group") val privacyGroup: String?
)
