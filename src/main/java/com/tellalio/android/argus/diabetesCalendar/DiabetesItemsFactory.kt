/*
 * Builds the rows of a diabetes calendar from check-in values, goals and activity definitions.
 * Every public create method returns a DiabetesDataItem carrying a title, a subtitle, a progress
 * fraction and an enabled flag, and Default reads its strings and colours from a Context. Most
 * goal rows share one path: the target is resolved from the AZGoal or a default, progress is the
 * logged value divided by that target, and the subtitle reads "value / target". Medicine is the
 * only expandable row, with one detail row per medicine followed by a closing row. Several rows
 * are enabled only when their timestamp falls on the current day.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.diabetesCalendar.model.ClosingItem
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.diabetesCalendar.model.DetailsItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.ExpandableDiabetesDataItem
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.datetime.DateUtils
import java.util.Date

/**
 * Lets callers ask for each kind of calendar row without knowing how titles, colours and progress
 * are worked out; Default is the implementation in this file.
 */
interface DiabetesItemsFactory {
    /**
     * Progress here comes from the first check-in tagged "resting", not from checkinValue, which
     * the default implementation never reads.
     */
    fun createRestingHeartRateItem(
        id: String,
        checkIns: List<ICheckIn>,
        tags: List<String>,
        checkinValue: Double,
        timestamp: Long
    ): DiabetesDataItem
    fun createBloodPressureItem(
        id: String,
        systolic: Int,
        diastolic: Int,
        activity: ActivityDefinition?,
        timestamp: Long,
        isCompleted: Boolean
    ): DiabetesDataItem

    fun createGlucoseItem(
        id: String,
        goal: AZGoal,
        checkinValue: Double,
        activity: ActivityDefinition?,
        timestamp: Long,
        isCGMConnected: Boolean
    ): DiabetesDataItem

    /**
     * totalDose only feeds the subtitle; the target and progress are derived from medicineGoals.
     */
    fun createMedicineItem(
        id: String,
        goal: AZGoal,
        totalDose: Double,
        activity: ActivityDefinition?,
        timestamp: Long,
        medicineGoals: List<MedicineGoal>
    ): DiabetesDataItem

    fun createMealsItem(
        id: String,
        goal: AZGoal,
        checkinValue: Double,
        activity: ActivityDefinition?,
        timestamp: Long
    ): DiabetesDataItem

    fun createSetupGoalItem(id: String, timestamp: Long): DiabetesDataItem

    fun createWeeklyGoalsHeaderItem(id: String): DiabetesDataItem

    fun createWeekNameItem(weekNumber: Int): DiabetesDataItem

    fun createLessonItem(lesson: CurriculumLessonModel, timestamp: Long): DiabetesDataItem

    fun createStepsItem(
        id: String,
        goal: AZGoal,
        checkinValue: Double,
        activity: ActivityDefinition?,
        timestamp: Long
    ): DiabetesDataItem

    /**
     * The Context is fetched once, when the object is constructed, and is then used for every
     * string and colour lookup.
     */
    class Default(
        val context: Context = AppContextProvider.getContext()
    ): DiabetesItemsFactory {

        override fun createMealsItem(
            id: String,
            goal: AZGoal,
            checkinValue: Double,
            activity: ActivityDefinition?,
            timestamp: Long
        ): DiabetesDataItem {
            // A goal with no value falls back to 3; a value such as 4.7 is truncated to 4.
            val goalValue = goal.calculateGoalValue(DEFAULT_MEALS_ITEM_GOAL_VALUE)
            val goalPercentage = calculateGoalPercentage(checkinValue, goalValue)
            // The subtitle truncates the logged value while progress keeps the fraction, so 2.9
            // meals against a target of 3 reads "2 / 3" with progress 0.967.
            val goalSubTitle = createGoalSubTitle(checkinValue.toInt(), goalValue)
            val icon = activity?.getIcon()
            val iconColor = activity?.getIconColor()

            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.CONSUMED_CALORIES,
                category = DiabetesDataItemCategory.WEEK,
                title = "Meals Logged",
                subTitle = goalSubTitle,
                icon = icon,
                iconColor = iconColor?.toInt(),
                progress = goalPercentage,
                isCompleted = false,
                url = null,
                timestamp = timestamp,
                enabled = true
            )
        }

        override fun createMedicineItem(
            id: String,
            goal: AZGoal,
            totalDose: Double,
            activity: ActivityDefinition?,
            timestamp: Long,
            medicineGoals: List<MedicineGoal>
        ): DiabetesDataItem {
            // The target is the sum of every medicine's maximum, e.g. maxima of 2 and 3 give 5.0,
            // which is then truncated to an Int for progress and the subtitle.
            val goalValue: Double = medicineGoals.map { it.maxTimesDoseTaken }.sum()
            // Each medicine's count is capped at its own maximum before summing, so taking 4 of 2
            // and 1 of 3 gives (2 + 1) / 5 = 0.6, not 1.0.
            val goalPercentage = calculateGoalPercentage(medicineGoals, goalValue.toInt())
            // The subtitle shows the raw total dose, not the capped sum, so it can read "5 / 5"
            // while progress is 0.6.
            val goalSubTitle = createGoalSubTitle(totalDose.toInt(), goalValue.toInt())
            val title = context.getString(R.string.medicine_logged)
            val icon = activity?.getIcon()
            val iconColor = activity?.getIconColor()

            // Detail rows are ordered by medicine name; with the nullable name as the selector,
            // medicines without a name sort first.
            val detailed = createMedicineDetailsItemList(medicineGoals.sortedBy { it.medicine.name }, iconColor, goalPercentage, timestamp)

            val closingId = createClosingItemId(id)
            // The closing row's id is derived from the parent id, and it repeats the parent's
            // colour, progress and timestamp.
            val closingItem = ClosingItem(closingId, iconColor, false, goalPercentage, timestamp)
            // The detail rows come first and the closing row is always appended last, even when
            // there are no detail rows.
            return ExpandableDiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.MEDICINE,
                category = DiabetesDataItemCategory.WEEK,
                title = title,
                subTitle = goalSubTitle,
                icon = icon,
                iconColor = iconColor?.toInt(),
                progress = goalPercentage,
                isCompleted = false,
                timestamp = timestamp,
                null,
                enabled = true,
                subItems = detailed + closingItem
            )
        }

        /**
         * Medicines without an id get no detail row, but their doses still count toward the
         * parent's target and progress.
         */
        private fun createMedicineDetailsItemList(
            medicineGoals: List<MedicineGoal>,
            iconColor: Int?,
            goalPercentage: Float,
            checkinDaysTimestamp: Long
        ): List<DetailsItem> {
            return medicineGoals
                .filter { it.medicine.id != null }
                .map { goal ->
                    createMedicineDetailsItem(goal, iconColor, goalPercentage, checkinDaysTimestamp)
                }
        }

        private fun createMedicineDetailsItem(
            medicineGoal: MedicineGoal,
            iconColor: Int?,
            goalPercentage: Float,
            checkinDaysTimestamp: Long
        ): DetailsItem {
            // The filter in createMedicineDetailsItemList only passes goals whose medicine id is
            // non-null, which is what the !! on the id relies on.
            val id = createDetailsItemId(medicineGoal)
            // Each detail row carries its own taken and maximum counts, but its progress is the
            // parent's overall fraction, not its own.
            return DetailsItem(
                id = id!!,
                type = DiabetesDataItemType.DETAILS,
                subType = DiabetesDataItemSubType.MEDICINE,
                title = medicineGoal.medicine.name!!,
                value = medicineGoal.timesDoseTaken,
                maxValue = medicineGoal.maxTimesDoseTaken,
                iconColor = iconColor,
                false,
                progress = goalPercentage,
                timestamp = checkinDaysTimestamp
            )
        }

        /**
         * For example, a parent id "abc" gives "abc_CLOSING".
         */
        private fun createClosingItemId(parentId: String): String = "${parentId}_CLOSING"

        private fun createDetailsItemId(medicineGoal: MedicineGoal): String? {
            return medicineGoal.medicine.id
        }

        override fun createGlucoseItem(
            id: String,
            goal: AZGoal,
            checkinValue: Double,
            activity: ActivityDefinition?,
            timestamp: Long,
            isCGMConnected: Boolean
        ): DiabetesDataItem {
            // With a CGM connected, the check-in value and the goal are ignored and the row always
            // shows full progress with a fixed subtitle.
            return if (isCGMConnected) {
                createGCMConnectedGlucoseItem(id, activity, timestamp)
            } else {
                // A goal with no value falls back to a target of 5.
                val goalValue = goal.calculateGoalValue(DEFAULT_GLUCOSE_ITEM_GOAL_VALUE)
                createGlucoseItem(
                    id,
                    checkinValue,
                    goalValue,
                    activity,
                    timestamp
                )
            }
        }

        override fun createRestingHeartRateItem(
            id: String,
            checkIns: List<ICheckIn>,
            tags: List<String>,
            checkinValue: Double,
            timestamp: Long
        ): DiabetesDataItem {
            // Matching is case-insensitive, so a tag of "Resting" also qualifies; only the first
            // matching check-in in list order is used.
            val restingTagCheckin = getFirstRestingTagCheckin(checkIns)
            val takenValue: Int
            val checkInTags: List<String>
            // Without a "resting" check-in the passed tags are used and the value is 0
            if (restingTagCheckin != null) {
                // The reading is truncated, so 62.8 becomes 62 and 0.5 becomes 0.
                takenValue = restingTagCheckin.value.toInt()
                checkInTags = restingTagCheckin.tags
            } else {
                takenValue = 0
                checkInTags = tags
            }
            // In the fallback branch takenValue is 0, so progress is always 0 there whatever the
            // tags say. In the other branch the tags contain "resting" by construction, so
            // progress is 1 exactly when the truncated reading is non-zero.
            val goalPercentage = calculatedGoalPercentageForRestingHeartRate(takenValue != 0, checkInTags)
            // For example, a reading of 62 gives "62 " followed by the unit string.
            val subtitle = createRestingHeartRateGoalSubTitle(takenValue)
            val iconSVGBackgroundColor = ContextCompat.getColor(
                context,
                R.color.diabetes_item_resting_heart_rate_color
            )
            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.HEART_RATE,
                title = context.getString(R.string.resting_heart_rate),
                category = DiabetesDataItemCategory.WEEK,
                subTitle = subtitle,
                icon = "heartrate2",
                iconColor = iconSVGBackgroundColor,
                progress = goalPercentage,
                isCompleted = false,
                url = null,
                enabled = true,
                timestamp = timestamp
            )
        }

        /**
         * notNullTags is used so that a check-in without tags simply fails the match.
         */
        private fun getFirstRestingTagCheckin(checkIns: List<ICheckIn>): ICheckIn? {
            return checkIns.find { checkIn ->
                checkIn.notNullTags().any { tag -> tag.equals("resting", ignoreCase = true) }
            }
        }

        /**
         * The row id is the lesson id, the lesson's folder becomes the url, and completion is
         * taken from the lesson.
         */
        override fun createLessonItem(
            lesson: CurriculumLessonModel,
            timestamp: Long
        ): DiabetesDataItem {
            return DiabetesDataItem(
                id = lesson.lessonId,
                type = DiabetesDataItemType.LESSON,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEK,
                title = lesson.title,
                subTitle = null,
                icon = "smart-food-2",
                iconColor = Color.parseColor("#3a2ad1"),
                progress = 0f,
                isCompleted = lesson.isCompleted,
                url = lesson.folder,
                enabled = true,
                timestamp = timestamp,
            )
        }

        /**
         * The setup row can only be tapped on the day of its timestamp.
         */
        override fun createSetupGoalItem(id: String, timestamp: Long): DiabetesDataItem {
            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.SETUP,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEK,
                title = context.getString(R.string.setup_goal_diabetes_item_title),
                subTitle = null,
                icon = "goal2",
                iconColor = Color.parseColor("#fd9414"),
                progress = 0f,
                url = null,
                timestamp = timestamp,
                isCompleted = false,
                enabled = shouldItemBeEnabled(timestamp),
            )
        }

        /**
         * This header has no timestamp and sits in the WEEKLY_GOAL category, unlike the week-name
         * header, which sits in WEEK.
         */
        override fun createWeeklyGoalsHeaderItem(id: String): DiabetesDataItem {
            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.CATEGORY_HEADER,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEKLY_GOAL,
                title = context.getString(R.string.weekly_goals_diabetes_item_title),
                subTitle = null,
                icon = null,
                iconColor = null,
                progress = 0f,
                isCompleted = false,
                url = null,
                timestamp = null,
                enabled = true,
            )
        }

        override fun createWeekNameItem(weekNumber: Int): DiabetesDataItem {
            // A positive week number is formatted into the template with the default locale; zero
            // or a negative number uses the fixed week name instead.
            val weekNumberName = if (weekNumber > 0) {
                val titleTemplate = context.getString(R.string.week_number_diabetes_item_title)
                String.format(titleTemplate, weekNumber)
            } else {
                context.getString(R.string.week_name_diabetes_item_title)
            }
            // The week number itself becomes the id, e.g. week 3 gives id "3", so two headers for
            // the same week share an id.
            return createWeekNameItem(weekNumber.toString(), weekNumberName)
        }

        private fun createWeekNameItem(id: String, title: String): DiabetesDataItem {
            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.CATEGORY_HEADER,
                subType = DiabetesDataItemSubType.NONE,
                category = DiabetesDataItemCategory.WEEK,
                title = title,
                subTitle = null,
                icon = "smart-food-2",
                iconColor = Color.parseColor("#E14152"),
                progress = 0f,
                isCompleted = false,
                url = null,
                timestamp = null,
                enabled = true,
            )
        }

        override fun createBloodPressureItem(
            id: String,
            systolic: Int,
            diastolic: Int,
            activity: ActivityDefinition?,
            timestamp: Long,
            isCompleted: Boolean
        ): DiabetesDataItem {
            // The caller's isCompleted only decides progress (1 or 0); the row's own isCompleted
            // flag is always false.
            return createBloodPressureItemInner(
                id = id,
                systolic = systolic,
                diastolic = diastolic,
                activity = activity,
                checkinDaysTimestamp = timestamp,
                isCheckInsExists = isCompleted,
            )
        }

        private fun createBloodPressureItemInner(
            id: String,
            systolic: Int,
            diastolic: Int,
            activity: ActivityDefinition?,
            checkinDaysTimestamp: Long,
            isCheckInsExists: Boolean
        ): DiabetesDataItem {
            // When both readings are 0 the subtitle shows "- " and the unit; otherwise, for
            // example, "120 / 80 " followed by the unit.
            val subtitle = createBloodPressureGoalSubTitle(systolic, diastolic)
            val bloodPressureTitle = context.getString(R.string.blood_pressure_diabetes_item_title)
            // Unlike most of the other goal rows, blood pressure is enabled only on the day of its
            // timestamp.
            val isProgramDay = shouldItemBeEnabled(checkinDaysTimestamp)
            val goalPercentage = calculateGoalPercentage(isCheckInsExists)
            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.BLOOD_PRESSURE,
                category = DiabetesDataItemCategory.WEEKLY_GOAL,
                title = bloodPressureTitle,
                subTitle = subtitle,
                icon = activity?.getIcon(),
                iconColor = activity?.getIconColor()?.toInt(),
                progress = goalPercentage,
                isCompleted = false,
                url = null,
                enabled = isProgramDay,
                timestamp = checkinDaysTimestamp,
            )
        }

        override fun createStepsItem(
            id: String,
            goal: AZGoal,
            checkinValue: Double,
            activity: ActivityDefinition?,
            timestamp: Long
        ): DiabetesDataItem {
            // A goal with no value falls back to 10000 steps.
            val goalValue = goal.calculateGoalValue(DEFAULT_STEPS_ITEM_GOAL_VALUE)
            return createStepsItem(id, checkinValue, goalValue, activity, timestamp)
        }

        /**
         * A private overload, chosen over the public one by its Int goalValue and the absence of
         * the AZGoal and CGM arguments.
         */
        private fun createGlucoseItem(
            id: String,
            checkinValue: Double,
            goalValue: Int,
            activity: ActivityDefinition?,
            checkinDaysTimestamp: Long
        ): DiabetesDataItem {
            val subtitle = createGoalSubTitle(checkinValue.toInt(), goalValue)
            val goalPercentage = calculateGoalPercentage(checkinValue, goalValue)
            val title = createGlucoseItemTitle()

            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.GLUCOSE,
                category = DiabetesDataItemCategory.WEEK,
                title = title,
                subTitle = subtitle,
                icon = activity?.getIcon(),
                iconColor = activity?.getIconColor()?.toInt(),
                progress = goalPercentage,
                isCompleted = false,
                url = null,
                timestamp = checkinDaysTimestamp,
                enabled = true,
            )
        }

        private fun createGCMConnectedGlucoseItem(
            id: String,
            activity: ActivityDefinition?,
            checkinDaysTimestamp: Long
        ): DiabetesDataItem {
            val title = createGlucoseItemTitle()
            val subtitle = context.getString(R.string.glucose_diabetes_item_subtitle)
            // Connected CGM data counts as the goal being met, so progress is always full.
            val goalPercentage = 1f
            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.GLUCOSE,
                category = DiabetesDataItemCategory.WEEK,
                title = title,
                subTitle = subtitle,
                icon = activity?.getIcon(),
                iconColor = activity?.getIconColor()?.toInt(),
                progress = goalPercentage,
                isCompleted = false,
                url = null,
                timestamp = checkinDaysTimestamp,
                enabled = true,
            )
        }

        private fun createGlucoseItemTitle(): String {
            return context.getString(R.string.glucose_diabetes_item_title)
        }

        private fun createStepsItem(
            id: String,
            checkinValue: Double,
            goalValue: Int,
            activity: ActivityDefinition?,
            checkinDaysTimestamp: Long
        ): DiabetesDataItem {
            // For example, 7500 steps against 10000 gives 0.75.
            val goalPercentage = calculateGoalPercentage(checkinValue, goalValue)
            val subtitle = createGoalSubTitle(checkinValue.toInt(), goalValue)
            val periodTitle = context.getString(R.string.daily_steps_diabetes_item_title)
            return DiabetesDataItem(
                id = id,
                type = DiabetesDataItemType.GOAL,
                subType = DiabetesDataItemSubType.STEPS,
                category = DiabetesDataItemCategory.WEEK,
                title = periodTitle,
                subTitle = subtitle,
                icon = activity?.getIcon(),
                iconColor = activity?.getIconColor()?.toInt(),
                progress = goalPercentage,
                isCompleted = false,
                url = null,
                enabled = shouldItemBeEnabled(checkinDaysTimestamp),
                timestamp = checkinDaysTimestamp,
            )
        }

        /**
         * Both the goal's value and the default are truncated toward zero, so 2.9 becomes 2.
         */
        private fun AZGoal.calculateGoalValue(defaultValue: Double): Int {
            return value?.toInt() ?: defaultValue.toInt()
        }

        private fun createRestingHeartRateGoalSubTitle(value: Int): String {
            val unit = context.getString(R.string.heart_rate_unit)
            return "$value $unit"
        }

        private fun createGoalSubTitle(value: Int, goalValue: Int): String {
            return "$value / $goalValue"
        }

        private fun createBloodPressureGoalSubTitle(systolic: Int, diastolic: Int): String {
            // The single "- unit" placeholder appears only when both readings are zero; a single
            // zero still uses the "value / value" form.
            return if (systolic == 0 && diastolic == 0) {
                "- ${context.getString(R.string.blood_pressure_unit)}"
            } else {
                "${createGoalSubTitle(systolic, diastolic)} ${context.getString(R.string.blood_pressure_unit)}"
            }
        }

        private fun calculateGoalPercentage(
            medicineGoals: List<MedicineGoal>,
            goalValue: Int
        ): Float {
            // coerceAtMost stops over-taking of one medicine from making up for missed doses of
            // another.
            val totalAcceptedValue = medicineGoals.map {
                it.timesDoseTaken.coerceAtMost(it.maxTimesDoseTaken)
            }.sum()
            return calculateGoalPercentage(totalAcceptedValue, goalValue)
        }

        private fun calculatedGoalPercentageForRestingHeartRate(
            isCheckInExists: Boolean,
            checkInTags: List<String>
        ): Float {
            // Both conditions must hold, so a "resting" tag with a zero reading still gives 0.
            return if (checkInTags.any { it.equals("resting", ignoreCase = true) } && isCheckInExists) {
                1F
            } else {
                0F
            }
        }

        private fun shouldItemBeEnabled(checkinDaysTimestamp: Long): Boolean {
            // Each call compares against the current time, so the same timestamp can give a
            // different result after midnight.
            return DateUtils.isSameDay(Date(checkinDaysTimestamp), Date())
        }

        private fun calculateGoalPercentage(checkinValue: Double, goalValue: Int): Float {
            // This is float division and is not clamped: 4 against 3 gives 1.333. A target of 0
            // gives Infinity for a positive value and NaN for 0.
            return checkinValue.toFloat() / goalValue
        }

        private fun calculateGoalPercentage(isCheckInsExists: Boolean): Float {
            return if (isCheckInsExists) 1f else 0f
        }

        /**
         * These defaults are used only when an AZGoal has no value of its own.
         */
        companion object {
            private const val DEFAULT_MEALS_ITEM_GOAL_VALUE = 3.0
            private const val DEFAULT_GLUCOSE_ITEM_GOAL_VALUE = 5.0
            //todo: Do we really need this?
            private const val DEFAULT_STEPS_ITEM_GOAL_VALUE = 10000.0
        }
    }

    /**
     * The counts are vars, so a MedicineGoal can be changed after it is built, which also changes
     * its equals and hashCode results. toString prints them under the names dosageTakenValue and
     * goalValue.
     */
    data class MedicineGoal(val medicine: Medicine, var timesDoseTaken: Double, var maxTimesDoseTaken: Double) {
        override fun toString(): String {
            return "MedicineGoal(medicine=$medicine, dosageTakenValue=$timesDoseTaken, goalValue=$maxTimesDoseTaken)"
        }
    }
}
