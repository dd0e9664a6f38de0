/*
 * Per-friend activity snapshot in which every field is nullable, so any may be missing.
 */
package com.tellalio.android.argus.api.model

data class ChatSummary(
        val timezone: Double?,
        val stepsGoal: Int?,
        val steps: Int?,
        val timestamp: Long?
)
