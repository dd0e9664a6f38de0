/*
 * Declares the operations that build goal metadata from goals, check-ins and medicines within a
 * timestamp range. It also declares operations that judge or copy weekly completion across lists
 * of metadata.
 */
package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.medicines.model.Medicine

interface DiabetesGoalMetadataService {
    fun createCheckinsMetadataPerDay(
        goals: List<AZGoal>,
        startTimestamp: Long,
        endTimestamp: Long,
        checkIns: List<ICheckIn>,
        medicines: List<Medicine>
    ): List<GoalMetadata>

    /**
     * Takes the metadata to judge, plus the list it is compared against.
     */
    fun determineIsWeeklyCompleted(
        metadata: GoalMetadata,
        metadatas: List<GoalMetadata>
    ): Boolean

    fun initializeIdIfNeeded(metadata: GoalMetadata): String

    fun copyFromWeeklyCompletedMetadata(
        metadata: BloodPressureGoalMetadata,
        metadatas: List<GoalMetadata>
    ): BloodPressureGoalMetadata?
}
