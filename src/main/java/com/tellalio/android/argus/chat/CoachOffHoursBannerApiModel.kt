package com.tellalio.android.argus.chat

import com.google.gson.annotations.SerializedName

/**
 * The coach's off-hours banner as the server describes it: its text and colours, and the coach's
 * working hours (hours of the day, local time, end exclusive) outside which it shows.
 */
data class CoachOffHoursBannerApiModel(
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("text") val text: String?,
    @SerializedName("text_color") val textColor: String?,
    @SerializedName("background_color") val backgroundColor: String?,
    @SerializedName("working_hours_start") val workingHoursStart: Int?,
    @SerializedName("working_hours_end") val workingHoursEnd: Int?
)
