/*
 * Builds per-day goal progress records for a date range and answers weekly questions about them.
 * First it creates one zeroed record per valid goal type for each day, with a single medicine
 * record per day holding every medicine. It then walks the check-ins in time order and fills each
 * record matched by day-start timestamp and type string, and finally adds the medicine doses.
 * Matching uses equality on day-start timestamps, so every timestamp passes through
 * resetTimeInDate first. The weekly helpers take the records inside the week of a given timestamp
 * to decide completion or to copy the latest completed blood pressure reading.
 */
package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.idOrRemoteId
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.IdGenerator
import com.tellalio.android.argus.utils.datetime.DateUtils
import java.util.Date
import kotlin.math.max

internal class DiabetesGoalMetadataServiceImpl : DiabetesGoalMetadataService {
    /**
     * Goals with a null type or value are dropped. Each remaining non-medicine goal gets its own
     * zero record, so duplicate goal types give duplicate records, and lookups by type only ever
     * see the first. If at least one medicine goal exists, all medicines go into one shared
     * medicine record.
     */
    private fun createEmptyGoalMetadatasPerDay(
        goals: List<AZGoal>, startTimestamp: Long,
        medicines: List<Medicine>,
    ): List<GoalMetadata> {
        val validGoals = goals.filter(::isGoalValid)

        val checkinsMetadata = validGoals
            .filter { !isMedicineGoal(it) }
            .map {
                // The !! cannot fail here, because isGoalValid removed goals with a null type;
                // blood pressure needs its own subtype to hold the diastolic value.
                when (val goalType = it.type!!) {
                    "bloodpressure" -> BloodPressureGoalMetadata(0.0, 0, startTimestamp)
                    else -> GoalMetadata(goalType, 0.0, startTimestamp)
                }
            }
            .toMutableList()

        if (validGoals.any(::isMedicineGoal)) {
            val medicineGoals = mutableListOf<DiabetesItemsFactory.MedicineGoal>()
            val medicineGoalMetadata = MedicineGoalMetadata(
                medicineGoals,
                0.0,
                startTimestamp
            )
            // Every medicine must have a non-null frequency and rate, or the !! throws a
            // NullPointerException.
            medicines.forEach {
                medicineGoalMetadata.addMedicine(
                    DiabetesItemsFactory.MedicineGoal(
                        it,
                        0.0,
                        it.frequency!!.rate!!
                    )
                )
            }
            checkinsMetadata += medicineGoalMetadata
        }

        return checkinsMetadata
            .toList()
    }

    /**
     * Adds the doses of medicine checkins tracked as goals to the medicine metadata of their day.
     */
    private fun fillMedicineMetadatasPerDay(
        checkIns: List<ICheckIn>,
        checkinsMetadatas: List<GoalMetadata>
    ) {
        val days = checkIns
            .map { DateUtils.resetTimeInDate(Date(it.timeStamp)) }
            .toHashSet()
        // Days with no medicine record are skipped, such as days outside the range or with no
        // medicine goal.
        days.forEach { day ->
            val metadata = checkinsMetadatas
                .getByTime(day.time)
                .getByType("medicine") ?: return@forEach

            checkIns
                .filter { DateUtils.resetTimeInDate(Date(it.timeStamp)) == day }
                .filter { it.type == "medicine" }
                .filter { it.containsProperty("track_as_goal") && it.getPropertyAsBoolean("track_as_goal") }
                .groupBy { it.getPropertyAsString("medicine_id") }
                .forEach { (medicineId, checkIns) ->
                    (metadata as MedicineGoalMetadata).medicines
                        .firstOrNull { it.medicine.id == medicineId }
                        ?.let {
                            // Each dose is capped at the check-in's "rate" property, so with rate
                            // 2 and values 3 and 1 the result is 2 + 1 = 3.
                            it.timesDoseTaken =
                                checkIns.map { checkIn ->
                                    val rate: Double = checkIn.getPropertyAsDouble("rate")
                                    if (checkIn.value > rate) checkIn.value.coerceAtMost(
                                        rate,
                                    )
                                    else checkIn.value
                                }
                                    .sum()
                        }
                    // The record's value adds the raw, uncapped doses (4 in the example above),
                    // even when the medicine id matches no listed medicine.
                    metadata.value += checkIns.sumOf { it.value }
                }
        }
    }

    private fun createEmptyGoalMetadatas(
        goals: List<AZGoal>,
        startTimestamp: Long,
        endTimestamp: Long,
        medicines: List<Medicine>,
    ): List<GoalMetadata> {
        val metadatas = mutableListOf<GoalMetadata>()
        // Exactly daysCount days are built, counting from the start day; a count of zero or less
        // gives an empty list.
        val daysCount = DateUtils.countDaysDifference(startTimestamp, endTimestamp)
        for (day in 0 until daysCount) {
            metadatas.addAll(
                createEmptyGoalMetadatasPerDay(
                    goals,
                    DateUtils.resetTimeInDate(DateUtils.addDays(startTimestamp, day)).time,
                    medicines,
                )
            )
        }
        return metadatas
    }

    private fun isMedicineGoal(it: AZGoal) = it.type == "medicine"

    private fun isGoalValid(it: AZGoal) = it.type != null && it.value != null

    override fun createCheckinsMetadataPerDay(
        goals: List<AZGoal>,
        startTimestamp: Long,
        endTimestamp: Long,
        checkIns: List<ICheckIn>,
        medicines: List<Medicine>,
    ): List<GoalMetadata> {
        val checkinsMetadataPerDay = createEmptyGoalMetadatas(
            goals,
            Date(startTimestamp).time,
            Date(endTimestamp).time,
            medicines,
        )
        // Ascending order means that types which assign a value, and the id, end up with the day's
        // latest check-in.
        val sortedCheckIns = checkIns.sortedBy(ICheckIn::getTimeStamp)
        // Check-ins without an id are skipped
        run loop@{
            sortedCheckIns.forEach { checkIn ->
                val date = DateUtils.resetTimeInDate(Date(checkIn.timeStamp))
                val metadatas = checkinsMetadataPerDay
                    .getByTime(date.time)
                // A check-in is skipped if it has no id or remote id, or if its day has no record
                // of its type.
                checkIn.idOrRemoteId()?.let { id ->
                    val metadata = metadatas.getByType(checkIn.type) ?: return@forEach
                    when (checkIn.type) {
                        "steps" -> {
                            metadata.id = id
                            // Steps keep the day's highest reading, truncated to a whole number:
                            // readings 1234.7 and 900 give 1234.0.
                            metadata.value = max(metadata.value, checkIn.value.toInt().toDouble())
                        }
                        "glucose" -> {
                            metadata.id = id
                            // Glucose counts check-ins rather than summing readings.
                            metadata.value += 1
                        }
                        "consumedcalories" -> {
                            metadata.id = id
                            // The count of non-snack meals replaces the previous value, so only
                            // the latest calorie check-in of the day counts.
                            metadata.value =
                                CaloriesManager.getFoodFromFoodCheckin(checkIn).map { it.meal }
                                    .filter { it != "snack" }
                                    .size.toDouble()
                        }
                        "bloodpressure" -> {
                            (metadata as BloodPressureGoalMetadata).apply {
                                this.id = id
                                // Systolic goes into the shared value field, and diastolic is kept
                                // separately.
                                this.value = checkIn.getPropertyAsDouble("systolic")
                                diastolic = checkIn.getPropertyAsInteger("diastolic")
                            }
                        }
                        "heartrate" -> {
                            metadata.id = id
                            metadata.value = checkIn.value
                            // Tags are only overwritten when the check-in carries some.
                            checkIn.tags?.let { metadata.tags = it }
                        }
                        else -> {}
                    }
                } ?: return@forEach
            }
        }
        // Medicine doses are filled from all check-ins, including those without an id.
        fillMedicineMetadatasPerDay(sortedCheckIns, checkinsMetadataPerDay)
        return checkinsMetadataPerDay
    }

    /**
     * No type filter is applied here, so a completed record of any type in the list marks the week
     * as completed.
     */
    override fun determineIsWeeklyCompleted(
        metadata: GoalMetadata,
        metadatas: List<GoalMetadata>
    ) = metadatas.fromWeek(metadata.timestamp).any(GoalMetadata::isCompleted)

    /**
     * Only the latest completed record in the week is considered. If it is not blood pressure, the
     * result is null, even when an earlier blood pressure record was completed. The copy takes the
     * target's timestamp and keeps the target's id if it has one.
     */
    override fun copyFromWeeklyCompletedMetadata(
        metadata: BloodPressureGoalMetadata,
        metadatas: List<GoalMetadata>,
    ) = metadatas
        .fromWeek(metadata.timestamp)
        .getLastlyCompletedMetadata()
        ?.let {
            if (it is BloodPressureGoalMetadata) BloodPressureGoalMetadata(
                it.value,
                it.diastolic,
                metadata.timestamp
            ).apply {
                id = initializeIdIfNeeded(metadata)
            }
            else null
        }

    /**
     * An existing id is kept, and a fresh one is generated otherwise.
     */
    override fun initializeIdIfNeeded(metadata: GoalMetadata) =
        if (metadata.isIdInitialized()) metadata.id else IdGenerator.newId()

    companion object {
        private fun List<GoalMetadata>.getByType(type: String): GoalMetadata? =
            find { it.type == type }

        fun getAllByType(metadatas: List<GoalMetadata>, type: String): List<GoalMetadata> =
            metadatas.filter { it.type == type }

        private fun List<GoalMetadata>.getByTime(timestamp: Long) = filter { it.timestamp == timestamp }

        // The week bounds and inclusivity come from DateUtils, computed for the week containing
        // the given timestamp.
        private fun List<GoalMetadata>.fromWeek(timestampInWeek: Long) =
            Date(timestampInWeek).let { date ->
                val rangeStart = DateUtils.getStartOfTheWeek(date)
                val rangeFinich = DateUtils.getEndOfTheWeek(date)
                filter { DateUtils.isBetween(it.timestamp, rangeStart, rangeFinich) }
            }

        private fun List<GoalMetadata>.getLastlyCompletedMetadata() =
            sortedByDescending(GoalMetadata::timestamp)
                .find(GoalMetadata::isCompleted)
    }
}
