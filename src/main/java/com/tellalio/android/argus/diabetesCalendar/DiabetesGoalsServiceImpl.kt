/*
 * Builds diabetes calendar days from check-ins, goals, medicines and curriculum lessons.
 * requestDays loads the traceable medicines and the CGM connection flag, then binds the check-ins
 * sync service and runs two queries in a chain: untimed check-in types without a date range, then
 * timed types within the day range. Both results are turned into per-day goal metadata and data
 * items, and the Single's emitter is passed down through each callback until the second query
 * finishes. The items are then grouped by local date, merged with that day's lesson items, sorted
 * and split into categories.
 */
package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.cgm.CGMService
import com.tellalio.android.argus.cgm.CGMServiceImpl
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesCalendarDay
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.google.common.collect.ArrayListMultimap
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.threeten.bp.LocalDate
import java.util.Date
import java.util.LinkedList

/**
 * Every collaborator has a default, so the class can be built with no arguments or given
 * replacements.
 */
class DiabetesGoalsServiceImpl(
    private val goalTypesRepository: DiabetesGoalTypesRepository = DiabetesGoalTypesRepository.Default(),
    private val goalsService: GoalsService = GoalsService.Default(),
    private val medicineService: MedicineService = MedicineService.Default(),
    private val diabetesItemsFactory: DiabetesItemsFactory = DiabetesItemsFactory.Default(),
    private val diabetesGoalMetadataService: DiabetesGoalMetadataService = DiabetesGoalMetadataServiceImpl(),
    private val cgmService: CGMService = CGMServiceImpl(),
) : DiabetesGoalsService {

    /**
     * Medicines are fetched first because createGoals drops the medicine goal when this list is
     * empty and the metadata service receives it too.
     */
    override fun requestDays(
        date: Date,
        startDayTimestamp: Long,
        endDayTimestamp: Long,
        curriculum: UserCurriculumModel,
    ): Single<List<DiabetesCalendarDay>> =
        medicineService.requestTraceableMedicines().flatMap { medicines ->
            requestDays(
                date = date,
                startDayTimestamp = startDayTimestamp,
                endDayTimestamp = endDayTimestamp,
                curriculum = curriculum,
                medicines = medicines,
            )
        }

    /**
     * The CGM flag is read once per request and reaches only createGlucoseItem.
     */
    private fun requestDays(
        date: Date,
        startDayTimestamp: Long,
        endDayTimestamp: Long,
        curriculum: UserCurriculumModel,
        medicines: List<Medicine>,
    ) = cgmService.isConnected().flatMap { isCGMConnected ->
        queryDataItemsRange(
            date = date,
            startTimestamp = startDayTimestamp,
            endTimestamp = endDayTimestamp,
            isCGMConnected = isCGMConnected,
            medicines = medicines,
        ).map { dataItems ->
            convertDataItemsToCalendarDays(dataItems, curriculum)
        }
    }

    /**
     * The sync service takes the end timestamp before the start, so positional callers must pass
     * them in that order. Each type becomes a single-entry map keyed by "type" with no subtype.
     */
    private fun queryCheckInsByTypesAsynchronously(
        service: CheckInsSyncService,
        types: List<DiabetesGoalType>,
        endDayTimestamp: Long,
        startDayTimestamp: Long,
        listener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>,
    ) {
        val mapped = mapForQuery(types)
        service.queryCheckInsByTypesAsynchronously(
            mapped,
            endDayTimestamp,
            startDayTimestamp,
            listener,
        )
    }

    /**
     * Passes only the type ids and no time bounds, so every stored check-in of these types is
     * returned whatever its date.
     */
    private fun queryCheckInsByTypesAsynchronously(
        service: CheckInsSyncService,
        types: List<DiabetesGoalType>,
        listener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>,
    ) {
        val mapped = mapForNoSubtypeQuery(types)
        service.queryCheckInsByTypesAsynchronously(mapped, listener)
    }

    private fun queryDataItemsRange(
        date: Date,
        startTimestamp: Long,
        endTimestamp: Long,
        isCGMConnected: Boolean,
        medicines: List<Medicine>,
    ): Single<List<DiabetesDataItem>> {
        // Nothing runs until subscription, and each subscription binds its own helper. The Single
        // completes only through onSuccess at the end of onNoTimeCheckInsQueried.
        return Single.create { emitter ->
            val helper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
            // The second listener argument is ignored; only the bound service is used.
            helper.setOnServiceReadyListener { service, _ ->
                onQueryDataItemsRangeSuccess(
                    startTimestamp = startTimestamp,
                    endTimestamp = endTimestamp,
                    service = service,
                    medicines = medicines,
                    helper = helper,
                    date = date,
                    isCGMConnected = isCGMConnected,
                    emitter = emitter,
                )
            }
            // The ready listener is registered before binding so the callback has a target when
            // the service connects.
            helper.bindService()
        }
    }

    private fun onQueryDataItemsRangeSuccess(
        startTimestamp: Long,
        endTimestamp: Long,
        service: CheckInsSyncService,
        medicines: List<Medicine>,
        helper: CheckinsSyncServiceConnectionHelper,
        date: Date,
        isCGMConnected: Boolean,
        emitter: SingleEmitter<List<DiabetesDataItem>>,
    ) {
        // Untimed types are queried over all dates, so their history is available to the per-day
        // metadata.
        val allCheckIns = goalTypesRepository.noTimeCheckinTypes
        // The day-normalised bounds are used both for the timed query and for the metadata range,
        // which keeps the two consistent.
        val startTimestampDays = DateUtils.resetTimeInDate(startTimestamp)
        val endTimestampDays = DateUtils.resetTimeInDate(endTimestamp)
        queryCheckInsByTypesAsynchronously(
            service,
            allCheckIns,
            selectionListener@{ cursor ->
                val checkIns = cursor.readCheckIns()
                // Sorts ascending by timeStamp in place, so the list returned by readCheckIns must
                // be mutable.
                checkIns.sortBy { it.timeStamp }

                // Named arguments matter here because the callee declares endTimestampDays before
                // startTimestampDays.
                onNoTimeCheckInsQueried(
                    checkIns = checkIns,
                    service = service,
                    startTimestampDays = startTimestampDays,
                    endTimestampDays = endTimestampDays,
                    medicines = medicines,
                    helper = helper,
                    date = date,
                    isCGMConnected = isCGMConnected,
                    emitter = emitter,
                )
            },
        )
    }

    private fun onNoTimeCheckInsQueried(
        checkIns: MutableList<out ICheckIn>,
        service: CheckInsSyncService,
        endTimestampDays: Long,
        startTimestampDays: Long,
        medicines: List<Medicine>,
        helper: CheckinsSyncServiceConnectionHelper,
        date: Date,
        isCGMConnected: Boolean,
        emitter: SingleEmitter<List<DiabetesDataItem>>,
    ) {
        // The end and start arguments are positional and follow the service's end-then-start
        // order.
        queryCheckInsByTypesAsynchronously(
            service,
            goalTypesRepository.timedCheckinTypes,
            endTimestampDays,
            startTimestampDays,
            { cursor ->
                val timedCheckIns = cursor.readCheckIns()
                // Timed results come first in the combined list. Check-ins flagged as ignored are
                // removed before the metadata is built.
                val items = filterIgnoredCheckIns((timedCheckIns + checkIns))
                // The timed check-ins go in unfiltered as well. mapToDiabetesItems uses them only
                // for the per-date list handed to the item factory.
                val dataItems = mapToDiabetesItems(
                    checkIns = items,
                    medicines = medicines,
                    startTimestampDays = startTimestampDays,
                    endTimestampDays = endTimestampDays,
                    timedCheckIns = timedCheckIns,
                    date = date,
                    isCGMConnected = isCGMConnected,
                )

                // The service is unbound before emitting, so it is released before subscribers
                // run.
                helper.unbindService()
                emitter.onSuccess(dataItems)
            },
        )
    }

    private fun mapToDiabetesItems(
        checkIns: List<ICheckIn>,
        medicines: List<Medicine>,
        startTimestampDays: Long,
        endTimestampDays: Long,
        timedCheckIns: LinkedList<CheckIn>,
        date: Date,
        isCGMConnected: Boolean,
    ): List<DiabetesDataItem> {
        // Goals depend on medicines only through the medicine-goal rule in createGoals.
        val goals = createGoals(medicines)
        val metadataPerDay = diabetesGoalMetadataService.createCheckinsMetadataPerDay(
            goals = goals,
            startTimestamp = startTimestampDays,
            endTimestamp = endTimestampDays,
            checkIns = checkIns,
            medicines = medicines,
        )
        // Keeps only timed check-ins whose created day equals the requested date. A check-in with
        // no created value falls back to the current time. For example, with date set to today, a
        // check-in with a null created value is kept, while one created yesterday is dropped.
        val checkInsPerDate = timedCheckIns.mapNotNull { checkIn ->
            val createDate = checkIn.created?.let { Date(it) } ?: Date()
            val createDateDays = DateUtils.resetTimeInDate(createDate)
            val date1DateDays = DateUtils.resetTimeInDate(date)

            if (createDateDays == date1DateDays) checkIn
            else null
        }
        return mapToDiabetesItems(
            metadatas = metadataPerDay,
            checkIns = checkInsPerDate,
            goals = goals,
            isCGMConnected = isCGMConnected,
        )
    }

    /**
     * Each metadata entry can produce at most one daily and one weekly item.
     */
    private fun mapToDiabetesItems(
        metadatas: List<GoalMetadata>,
        checkIns: List<ICheckIn>,
        goals: List<AZGoal>,
        isCGMConnected: Boolean,
    ): List<DiabetesDataItem> {
        val diabetesItems = mutableListOf<DiabetesDataItem>()
        for (metadata in metadatas) {
            val type = metadata.type
            // The activity is looked up before the goal check, so it is fetched even for metadata
            // that is then skipped.
            val activity =
                ActivityDefinitionsProvider.getInstance().getActivityForType(type, null)
            // Metadata whose type has no matching goal yields no items, for example a medicine
            // type when createGoals dropped the medicine goal.
            val goal = goals.firstOrNull { goal -> goal.type == type } ?: continue
            val dailyDiabetesItem = createDailyDiabetesItem(
                goal = goal,
                checkIns = checkIns,
                metadata = metadata,
                activity = activity,
                isCGMConnected = isCGMConnected,
            )
            val weeklyDiabetesItem = createWeeklyDiabetesItem(
                metadata = metadata,
                metadatas = metadatas,
                activity = activity,
            )

            diabetesItems.addAll(
                listOf(dailyDiabetesItem, weeklyDiabetesItem).filterNotNull()
            )
        }

        // If fewer than three items were built, one setup item stamped with the current time is
        // appended. For example, with two items the list grows to three; with zero items it grows
        // to one.
        if (diabetesItems.size < 3) {
            val now = Date().time
            val item = diabetesItemsFactory.createSetupGoalItem(SETUP_GOAL_ITEM_ID, now)
            diabetesItems.add(item)
        }

        return diabetesItems
    }

    /**
     * Only check-ins that have the property set to true are removed. Those without the property
     * are kept.
     */
    private fun filterIgnoredCheckIns(checkIns: List<ICheckIn>): List<ICheckIn> =
        checkIns.filterNot { checkIn ->
            checkIn.containsProperty("ignored_by_diabetes_goals")
                    && checkIn.getPropertyAsBoolean("ignored_by_diabetes_goals")
        }

    private fun mapForQuery(types: List<DiabetesGoalType>): List<Map<String, String>> = types.map { type ->
        hashMapOf("type" to type.id)
    }

    private fun mapForNoSubtypeQuery(types: List<DiabetesGoalType>): List<String> =
        types.map { it.id }

    /**
     * Returns null unless the metadata type is listed as weekly and is "bloodpressure"; every
     * other weekly type yields nothing.
     */
    private fun createWeeklyDiabetesItem(
        metadata: GoalMetadata,
        metadatas: List<GoalMetadata>,
        activity: ActivityDefinition,
    ): DiabetesDataItem? {
        val weeklyCheckinTypes = goalTypesRepository.weeklyCheckinTypes
        val isWeeklyCheckin = weeklyCheckinTypes.any { type -> type.id == metadata.type }
        if (!isWeeklyCheckin) return null

        val type = metadata.type
        val isBp = type == "bloodpressure"
        return when {
            isBp -> {
                // The cast assumes blood-pressure metadata is always a BloodPressureGoalMetadata;
                // any other class throws ClassCastException.
                var bloodPressureMetadata = metadata as BloodPressureGoalMetadata

                // Completion is judged against the blood-pressure metadata of every day in the
                // range, not only this one.
                val allByType = DiabetesGoalMetadataServiceImpl.getAllByType(
                    metadatas = metadatas,
                    type = "bloodpressure",
                )

                val isWeeklyCompleted =
                    diabetesGoalMetadataService.determineIsWeeklyCompleted(
                        metadata = bloodPressureMetadata,
                        metadatas = allByType,
                    )

                if (isWeeklyCompleted) {
                    // When the week is completed, the values shown come from the metadata that
                    // completed it. The double-bang operator throws if that copy is null.
                    bloodPressureMetadata =
                        diabetesGoalMetadataService.copyFromWeeklyCompletedMetadata(
                            metadata = bloodPressureMetadata,
                            metadatas = allByType,
                        )!!
                }

                val systolic = bloodPressureMetadata.value
                val diastolic = bloodPressureMetadata.diastolic
                val timestamp = bloodPressureMetadata.timestamp
                val id =
                    diabetesGoalMetadataService.initializeIdIfNeeded(bloodPressureMetadata)

                return diabetesItemsFactory.createBloodPressureItem(
                    id = id,
                    systolic = systolic.toInt(),
                    diastolic = diastolic,
                    activity = activity,
                    timestamp = timestamp,
                    isCompleted = isWeeklyCompleted,
                )
            }
            else -> null
        }
    }

    private fun createDailyDiabetesItem(
        goal: AZGoal,
        checkIns: List<ICheckIn>,
        metadata: GoalMetadata,
        activity: ActivityDefinition,
        isCGMConnected: Boolean,
    ): DiabetesDataItem? {
        // The type is reduced to its first key part before it is compared, so the check below and
        // the branch names all use that part.
        val stateKey = goalsService.getGoalKeyFirstPart(metadata.type)

        val types = goalTypesRepository.dailyCheckinTypes
        // Untimed types count as daily here too, so a key found in either list passes.
        val isDailyCheckin = (goalTypesRepository.noTimeCheckinTypes + types)
            .any { type -> type.id == stateKey }
        if (!isDailyCheckin) return null

        val goalId = diabetesGoalMetadataService.initializeIdIfNeeded(metadata)
        val timestamp = metadata.timestamp
        val progress = metadata.value
        // A key that passes the daily check but matches no branch still returns null.
        return when (stateKey) {
            "steps" ->
                diabetesItemsFactory.createStepsItem(
                    id = goalId,
                    goal = goal,
                    checkinValue = progress,
                    activity = activity,
                    timestamp = timestamp,
                )
            "glucose" ->
                diabetesItemsFactory.createGlucoseItem(
                    id = goalId,
                    goal = goal,
                    checkinValue = progress,
                    activity = activity,
                    timestamp = timestamp,
                    isCGMConnected = isCGMConnected,
                )
            "consumedcalories" ->
                diabetesItemsFactory.createMealsItem(
                    id = goalId,
                    goal = goal,
                    checkinValue = progress,
                    activity = activity,
                    timestamp = timestamp,
                )
            "medicine" -> {
                // Only the medicine branch casts the metadata, to read the medicine list for its
                // goals. Its id is taken from metadata.id directly rather than from goalId.
                val medicineMetadata = metadata as MedicineGoalMetadata
                diabetesItemsFactory.createMedicineItem(
                    id = metadata.id,
                    goal = goal,
                    totalDose = progress,
                    activity = activity,
                    timestamp = timestamp,
                    medicineGoals = medicineMetadata.medicines,
                )
            }
            "heartrate" ->
                diabetesItemsFactory.createRestingHeartRateItem(
                    id = goalId,
                    tags = metadata.tags,
                    checkIns = checkIns,
                    checkinValue = progress,
                    timestamp = timestamp,
                )
            else -> null
        }
    }

    /**
     * ArrayListMultimap keeps insertion order within each date, but its keys sit in a hash map.
     * The order of the returned days is therefore not set by this code.
     */
    private fun convertDataItemsToCalendarDays(
        dataItems: List<DiabetesDataItem>,
        curriculum: UserCurriculumModel,
    ): List<DiabetesCalendarDay> {
        val dataItemsPerDate =
            ArrayListMultimap.create<LocalDate, DiabetesDataItem>()
        // Only goal, setup and three subtypes reach the calendar. Weekly blood-pressure items are
        // kept only if their type or subtype matches.
        dataItems
            .filter(::isDayItem)
            .forEach {
                val date = DateUtils.convertToThreeTenLocalDate(it.timestamp)
                dataItemsPerDate.put(date, it)
            }

        return dataItemsPerDate.keySet().map { localDate ->
            val dayItems = dataItemsPerDate.get(localDate)
            val date = DateUtils.convertToDate(localDate)
            // Each day receives only the lessons scheduled on exactly that date.
            val lessonsUpToToday = getLessonsForDay(date.time, curriculum)
            val itemsFromLessons = mapLessonsToDataItems(lessonsUpToToday)
            // The week comes from the first matching lesson in curriculum order, before the
            // lessons are sorted by number, and is 0 when there are none.
            val week = pickWeek(lessonsUpToToday)
            createDayItem(
                dataItemsPerDate = dayItems,
                itemsFromLessons = itemsFromLessons,
                weekNumber = week,
                localDate = localDate,
            )
        }.toList()
    }

    private fun isDayItem(
        it: DiabetesDataItem,
    ) = it.type == DiabetesDataItemType.GOAL
            || it.type == DiabetesDataItemType.SETUP
            || it.subType == DiabetesDataItemSubType.CONSUMED_CALORIES
            || it.subType == DiabetesDataItemSubType.MEDICINE
            || it.subType == DiabetesDataItemSubType.GLUCOSE

    private fun createDayItem(
        dataItemsPerDate: List<DiabetesDataItem>,
        itemsFromLessons: List<DiabetesDataItem>,
        weekNumber: Int,
        localDate: LocalDate,
    ): DiabetesCalendarDay {
        val dataItems = sortItems(dataItemsPerDate, itemsFromLessons)
        val categories = categorize(dataItems, weekNumber)
        return DiabetesCalendarDay(
            date = localDate,
            categories = categories,
        )
    }

    /**
     * sortedBy is stable, so items end up split into not completed and then completed, with
     * ascending progress inside each group. For example, progress 0.2 open, 0.8 open and 0.1 done
     * gives 0.2, 0.8, 0.1. The same mutable list is refilled and returned, because categorize
     * inserts into it.
     */
    private fun sortItems(
        dataItemsPerDate: List<DiabetesDataItem>,
        itemsFromLessons: List<DiabetesDataItem>,
    ): MutableList<DiabetesDataItem> {
        val addedItems = mutableListOf<DiabetesDataItem>()
        addedItems.addAll(dataItemsPerDate)
        addedItems.addAll(itemsFromLessons)

        val sortedByProgress = addedItems.sortedBy { it.progress }
        val result = sortedByProgress.sortedBy { it.isCompleted }

        return addedItems.apply {
            clear()
            addAll(result)
        }
    }

    private fun categorize(
        items: MutableList<DiabetesDataItem>,
        weekNumber: Int,
    ): List<DiabetesItemCategory> {
        val categories = mutableListOf<DiabetesItemCategory>()
        // Both inserts go to index 0, so the week-name item ends up first and the weekly-goals
        // header second.
        insertWeeklyGoalsDataItem(items)
        insertWeekNameDataItem(weekNumber, items)

        // Each header item yields at most one category, in list order.
        items.filter { it.type == DiabetesDataItemType.CATEGORY_HEADER }.forEach {
            val item = tryCreateCategory(it, items)
            item?.let { category ->
                categories.add(category)
            }
        }

        return categories
    }

    /**
     * This also returns true for an empty list, so an empty group produces no category.
     */
    private fun List<DiabetesDataItem>.itemsThatOnlyHaveCategoryHeader() =
        all { item -> item.type == DiabetesDataItemType.CATEGORY_HEADER }

    private fun insertWeekNameDataItem(
        weekNumber: Int,
        dataItems: MutableList<DiabetesDataItem>,
    ) {
        val item = diabetesItemsFactory.createWeekNameItem(weekNumber)
        dataItems.add(0, item)
    }

    private fun insertWeeklyGoalsDataItem(
        dayItems: MutableList<DiabetesDataItem>,
    ) {
        val item = diabetesItemsFactory.createWeeklyGoalsHeaderItem(SETUP_GOAL_ITEM_ID)
        dayItems.add(0, item)
    }

    /**
     * A WEEKLY_GOAL header collects the WEEKLY_GOAL items; a header of any other category collects
     * the WEEK items.
     */
    private fun tryCreateCategory(
        it: DiabetesDataItem,
        items: MutableList<DiabetesDataItem>
    ): DiabetesItemCategory? {
        val dataItems = when (it.category) {
            DiabetesDataItemCategory.WEEKLY_GOAL -> {
                DiabetesDataItem.getByCategory(items, DiabetesDataItemCategory.WEEKLY_GOAL)
            }
            else -> {
                DiabetesDataItem.getByCategory(items, DiabetesDataItemCategory.WEEK)
            }
        }
        val category = when {
            dataItems.itemsThatOnlyHaveCategoryHeader() -> null
            else -> DiabetesItemCategory(items = dataItems)
        }
        return category
    }

    private fun pickWeek(lessonsUpToToday: List<CurriculumLessonModel>) =
        lessonsUpToToday.firstOrNull()?.week ?: 0

    /**
     * Lessons are ordered by lesson number, and each is stamped with its scheduled day passed
     * through resetTimeInDate.
     */
    private fun mapLessonsToDataItems(
        lessonsUpToToday: List<CurriculumLessonModel>,
    ): List<DiabetesDataItem> =
        lessonsUpToToday.sortedBy { it.lesson }.map { model ->
            val timestamp = DateUtils.resetTimeInDate(model.scheduledDay)
            diabetesItemsFactory.createLessonItem(model, timestamp)
        }

    @Suppress("MagicNumber")
    private fun getLessonsForDay(
        timestamp: Long,
        curriculum: UserCurriculumModel,
    ): List<CurriculumLessonModel> {
        // scheduledDay is a count of days. It is converted to milliseconds, normalised, and must
        // equal the timestamp exactly for the lesson to belong to the day.
        return curriculum.lessons.filter { lesson ->
            val scheduledDay = lesson.scheduledDay.toInt()
            val day = DateUtils.countTimestampInMillisecondsFromTimestampInDays(scheduledDay)
            DateUtils.resetTimeInDate(day) == timestamp
        }
    }

    /**
     * Goals are collected in the repository's check-in type order. Types with no goal are skipped.
     */
    private fun createGoals(medicines: List<Medicine>): List<AZGoal> {
        val types = goalTypesRepository.checkinTypes
        val goals = mutableListOf<AZGoal>()
        for (type in types) {
            val goal = goalsService.getGoalForType(type.id, type.subtype)
            // && binds tighter than ||: non-medicine goals are kept whenever they exist, and the
            // medicine goal only when its boolean value is true and there is at least one
            // medicine.
            val canInsert = goal != null && (goal.type != "medicine"
                    || goal.booleanValue() && medicines.isNotEmpty())
            if (canInsert) {
                goal?.let(goals::add)
            }
        }
        return goals
    }

    companion object {
        /**
         * The setup items and the weekly-goals header are all created with this same id.
         */
        private const val SETUP_GOAL_ITEM_ID = "SETUP_GOAL_ITEM_ID"
        private const val WEEKLY_GOALS_ITEM_ID = SETUP_GOAL_ITEM_ID
        private const val LOG_TAG = "DiabetesGoalsServiceImpl"
    }
}
