package com.tellalio.android.argus.api.model

/**
 * coach id for user, status of current connects
 */
data class CoachingDetail(
        val userId : String,
        val coachId : String,
        @CoachingStatus val status : String
)
