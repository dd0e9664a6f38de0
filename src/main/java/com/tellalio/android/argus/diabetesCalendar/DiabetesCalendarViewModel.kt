/*
 * Drives a diabetes calendar screen by loading the signed-in user's profile, then that user's
 * curriculum, then calendar days for a window around a chosen date, and publishing the results
 * through LiveData fields and PublishSubjects that the screen observes. init() must be called
 * before any refresh, because it builds the goals service and the events logger and starts the
 * first load, while the constructor only builds the step syncer, fit service, goals service and
 * items mapper. The curriculum and diabetesCalendarDays fields are written by the load chain and
 * read by click handlers and the completion indicator query. Goal and lesson completions for today
 * go to an analytics logger at most once per day, with a per-day record kept through the glucose
 * plan service.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarBaseItem
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarItemsMapper
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesCalendarDay
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanService
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.profile.ProfileGoalsActivity
import com.tellalio.android.argus.tracking.steps.GoogleFitStepsSyncer
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTimeZone
import org.threeten.bp.LocalDate
import java.util.Date

/**
 * The class, createDiabetesGoalTypesRepository and onHeartRateClick are open, so a subclass can
 * swap the goal types repository and give heart rate clicks a body. isLoading is set true at the
 * start of each load and false on each success or error path.
 */
open class DiabetesCalendarViewModel(application: Application) : DisposableViewModel(application), Loadable {

    private lateinit var diabetesGoalsService: DiabetesGoalsService

    private lateinit var cleverTapEventsLogger: CleverTapEventsLogger

    /**
     * Set only when a curriculum load succeeds. Click handlers check isInitialized before reading
     * it. createCleverTapLessonParameter reads it without a check, but it is reached only after a
     * load has set it.
     */
    private lateinit var curriculum: UserCurriculumModel

    var initialized = false

    /**
     * Read once from the stored premium status during init(); this class does not update it when
     * the profile changes later.
     */
    var isPremium = false

    private val profileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    /**
     * The goals service and events logger must exist before initialRefresh, whose chain calls
     * requestDays and may log completed lessons. The profile change listener is attached before
     * the first refresh.
     */
    fun init() {
        diabetesGoalsService = DiabetesGoalsServiceImpl(createDiabetesGoalTypesRepository())
        cleverTapEventsLogger = CleverTapEventsLogger()
        determinePremiumStatus()
        listenForProfileChanges()
        initialRefresh()
    }

    private fun initialRefresh() {
        refresh()
    }

    private val googleFitStepsSyncer: GoogleFitStepsSyncer
    private val googleFitService: GoogleFitService

    private val goalsService: GoalsService
    private val itemsMapper: DiabetesCalendarItemsMapper

    /**
     * Subscribes the step syncer if needed and syncs. The callback passed in and the error path
     * both clear isLoading. The success value only tells whether a subscription was made, and it
     * is logged at debug level.
     */
    private fun syncGoogleFitSteps(activity: Activity) {
        val d = googleFitStepsSyncer.subscribeIfNeededAndSync(activity) {
            isLoading.value = false
        }.subscribe({
            if (it) {
                Log.d(LOG_TAG, "Subscribed to GoogleFit steps")
            } else {
                Log.d(LOG_TAG, "Did not subscribe to GoogleFit steps")
            }
        }) {
            isLoading.value = false
            Log.e(it)
        }

        disposeOnDetach(d)
    }

    /**
     * Each profile emission reloads curriculum and days for the current selectedDate and always
     * rebuilds today's plans. The !! relies on selectedDate starting with the current date.
     */
    private fun listenForProfileChanges() {
        val d = profileRepository.loggedUserProfileChanges().subscribe({
            isLoading.value = true
            onProfileReceived(it, selectedDate.value!!, refreshToday = true)
        }) {
            Log.e(it)
            isLoading.value = false
        }

        disposeOnDetach(d)
    }

    private fun determinePremiumStatus() {
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
    }

    protected open fun createDiabetesGoalTypesRepository(): DiabetesGoalTypesRepository.Default {
        return DiabetesGoalTypesRepository.Default()
    }

    /**
     * Wraps the plan service's curriculum request in a new Single that stores the result in
     * curriculum before emitting it. A null profile id is sent as an empty string. On error it
     * clears isLoading and forwards the error. Unlike the other subscriptions here, the inner one
     * is tied to destroy rather than detach.
     */
    private fun loadCurriculum(profile: UserProfile) : Single<UserCurriculumModel> {

        return Single.create { single ->
            val d = service.getUserCurriculum(profile.id ?: "").subscribe({ curriculum ->
                this.curriculum = curriculum
                single.onSuccess(curriculum)
            }) {
                Log.e(LOG_TAG, "{${it}.message}")
                isLoading.value = false
                single.onError(it)
            }

            disposeOnDestroy(d)
        }
    }

    /**
     * Reloads around the selected date and rebuilds today's plan list.
     */
    fun refresh() {
        refresh(selectedDate.value!!, true)
    }

    /**
     * Reloads the days window around the given date without rebuilding todayDiabetesPlans.
     */
    fun refreshDaysCache(date: Date) {
        refresh(date, false)
    }

    /**
     * Fetches the user once and continues through onProfileReceived. Only the error path here
     * clears isLoading; later steps clear it themselves.
     */
    private fun refresh(start: Date, refreshToday: Boolean) {
        isLoading.value = true
        val d = profileRepository.getUser()
                                 .subscribe({ onProfileReceived(it, start, refreshToday) })
                                 {
                                     Log.e(it)
                                     isLoading.value = false
                                 }

        disposeOnDetach(d)
    }

    /**
     * Chains the curriculum load into the days request. The lesson book is built from the
     * curriculum alone and does not wait on the days result.
     */
    private fun onProfileReceived(profile: UserProfile, start: Date, refreshToday: Boolean) {

        val d = loadCurriculum(profile).subscribe({ curriculum ->
            refresh(start, refreshToday, curriculum)
            loadLesssonData(curriculum).also { lessonsBookData.value = it }
        }) {
            Log.e(LOG_TAG, it)
            isLoading.value = false
        }

        disposeOnDetach(d)
    }

    /**
     * The mapping window runs from one week before the start of start's week to two weeks after
     * that start, three weeks in all. For example, a week beginning on day W gives the window W
     * minus 7 days to W plus 14 days. start itself is passed along as well.
     */
    private fun refresh(start: Date, refreshToday: Boolean, curriculum: UserCurriculumModel) {

        val from = DateUtils.getStartOfTheWeek(start)
        val mappingFromDate = DateUtils.weekBefore(from).time
        val mappingToDate = DateUtils.weekAfter(DateUtils.weekAfter(from)).time

        isLoading.value = true

        // Lesson completion analytics fire only when the requested date is today, so paging to
        // other dates logs nothing.
        if (DateUtils.isToday(start)){
            logCompletedLessons(curriculum, start)
        }

        val d = diabetesGoalsService.requestDays(start, mappingFromDate, mappingToDate, curriculum)
                .subscribe({

                    // The cache is replaced first because refreshCalendarDays observers and
                    // refreshTodayPlans both read diabetesCalendarDays.
                    diabetesCalendarDays = it
                    refreshCalendarDays()

                    if(refreshToday) {
                        refreshTodayPlans(start)
                    }

                    isLoading.value = false
                }) {
                    Log.e(LOG_TAG, it)
                    isLoading.value = false
                }

        disposeOnDetach(d)
    }

    /**
     * Counts lessons scheduled on startDate's day number and not after today's day number, and
     * lessons on that day that are completed. When both counts are equal and nonzero, it logs one
     * "Lessons" completion with the first lesson's details. Three lessons that day, all completed,
     * gives 3 == 3 and logs; two of three completed does not.
     */
    private fun logCompletedLessons(curriculum: UserCurriculumModel, startDate: Date) {
        val glucoseGoalsNum =  curriculum.lessons.filter {isFromScheduledDay(it, startDate) && it.scheduledDay <= CaloriesManager.countTimeStampInDays(Date().time, null)}
        val glucoseGoalsCompleteNum = curriculum.lessons.filter {isFromScheduledDay(it, startDate) && it.isCompleted}
        if (glucoseGoalsNum.isNotEmpty() && glucoseGoalsNum.size == glucoseGoalsCompleteNum.size) {
            logAnalyticsForGoalCompletion("Lessons", createCleverTapLessonParameter(glucoseGoalsNum.first()))
        }
    }

    /**
     * Compares day counts, so a lesson's scheduledDay must be in the same day units that
     * countTimeStampInDays returns for a millisecond time.
     */
    private fun isFromScheduledDay(it: CurriculumLessonModel, startDate: Date) =
        it.scheduledDay == CaloriesManager.countTimeStampInDays(startDate.time, null)

    private fun createCleverTapLessonParameter(lesson: CurriculumLessonModel): HashMap<String, Any> {
        return hashMapOf("Week" to lesson.week,
                         "Day" to lesson.day,
                         "Lesson ID" to lesson.lessonId,
                         "diabetes_type2-1" to curriculum.curriculumId)
    }

    /**
     * Finds the cached day that matches start. If one is found, its flattened items are mapped
     * into adapter items, together with whether a steps goal is set, and posted with postValue.
     * Its completed goals are then passed to the analytics step.
     */
    private fun refreshTodayPlans(start: Date) {
        val threeTenToday = DateUtils.convertToThreeTenLocalDate(start)
        val today = DiabetesCalendarDay.getByDate(diabetesCalendarDays, threeTenToday)

        val stepsActivityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType("steps", null)
        val stepTypeHasSet = goalsService.isGoalSet(stepsActivityDefinition!!)

        if (today != null) {
            itemsMapper.map(flattenForItems(today.categories), stepTypeHasSet).also { todayDiabetesPlans.postValue(it) }
            logTodayGoals(start, today)
        }
    }


    private fun flattenForItems(data: List<DiabetesItemCategory>): List<DiabetesDataItem> =
        data.flatMap { it.items }

    /**
     * Only GOAL items whose progress is complete are candidates for analytics.
     */
    private fun showItemBeLogged(it: DiabetesDataItem) = it.type == DiabetesDataItemType.GOAL && it.isProgressComplete

    /**
     * For today only, sends each completed goal to logAnalyticsForGoalCompletion, using its title
     * as the goal name. The "Goal" parameter is the second slash-separated piece of subTitle, or
     * the whole subTitle when there is no slash: "3/5" gives "5". A null subTitle sends an empty
     * map.
     */
    private fun logTodayGoals(start: Date, today: DiabetesCalendarDay) {
        if (DateUtils.isToday(start)) {
            today.categories.forEach {
                it.items.forEach {
                    if (showItemBeLogged(it)) {
                        val goalParam: Map<String, Any>? =
                            it.subTitle?.run {
                                if (contains("/")) hashMapOf("Goal" to this.split("/")[1])
                                else hashMapOf("Goal" to this)
                            }

                        logAnalyticsForGoalCompletion(
                            it.title,
                            goalParam ?: mapOf()
                        )
                    }
                }
            }
        }
    }

    /**
     * The value is always true, so observers react to each set rather than to the value.
     */
    private fun refreshCalendarDays() {
        refreshCalendarDays.value = true
    }

    /**
     * Days for the last requested window. It starts empty, so shouldDisplayCompletionIndicatorFor
     * returns false until a load succeeds.
     */
    private var diabetesCalendarDays: List<DiabetesCalendarDay> = listOf()

    val lessonsBookData = MutableLiveData<List<LesssonsBookDataItem>>()

    /**
     * One-shot navigation events for the screen. PublishSubjects deliver only to subscribers
     * present when onNext is called, so events emitted before the screen subscribes are not
     * replayed.
     */
    val startMedicineGoalListActivityWithTimestamp = PublishSubject.create<Long>()
    val startMedicineGoalListActivity = PublishSubject.create<Any>()
    val startProfileGoalsActivityWithPage = PublishSubject.create<Int>()
    val startProfileGoalsActivity = PublishSubject.create<Any>()
    val startWebViewActivityForCurriculum = PublishSubject.create<Pair<String, CleverTapWebViewActivityParameter>>()
    val startLoggingActivity = PublishSubject.create<Long>()
    val startLoggingActivityForCarbs = PublishSubject.create<Long>()
    val startMultiCheckinActivity = PublishSubject.create<String>()
    val startAddFoodActivity = PublishSubject.create<CheckIn>()

    val todayDiabetesPlans = MutableLiveData<List<DiabetesCalendarBaseItem>>()
    /**
     * Starts at the current date, which refresh() and the profile listener rely on with !!.
     */
    val selectedDate = MutableLiveData<Date>().apply { value = Date() }
    val refreshCalendarDays = MutableLiveData<Boolean>()

    /**
     * False when the date lies outside the cached window or its day is not completed.
     */
    fun shouldDisplayCompletionIndicatorFor(date: LocalDate): Boolean {
        return DiabetesCalendarDay.getByDate(diabetesCalendarDays, date)?.isCompleted ?: false
    }

    /**
     * Builds one book item per distinct week, in ascending week order. Each item lists the week's
     * lessons scheduled on or before today's day count. isCompleted compares the completed count
     * with the week's lesson count, and isProgressBarZero is true when the week's earliest lesson
     * is after today. progress is completed divided by total: four lessons with one completed
     * gives 0.25 and isCompleted false.
     */
    private fun loadLesssonData(curriculum: UserCurriculumModel): List<LesssonsBookDataItem> {
        val lessonsDataBookItems = mutableListOf<LesssonsBookDataItem>()
        val lessons = curriculum.lessons as List<CurriculumLessonModel>
        val weeksForUser = lessons.map { it.week }.toSortedSet()

        for (week in weeksForUser) {
            // Today's day count is taken in the device's default time zone and recomputed for each
            // week.
            var currentUserTimestamp = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(Date().time, DateTimeZone.getDefault())

            var lessonsForWeek = lessons.filter {
                it.week == week
            }.sortedBy { it.scheduledDay }

            var lessonsEarlierThanUserJoinedWeek = lessons.filter {
                it.week == week &&
                        it.scheduledDay <= currentUserTimestamp
            }

            var comletedLessonsNumber = lessons.filter {
                it.week == week &&
                        it.isCompleted
            }

            var isCompleted = lessonsForWeek.size <= comletedLessonsNumber.size
            // first() always finds a lesson, because every week in the set came from at least one
            // lesson.
            var isProgressBarZero = lessonsForWeek.first().scheduledDay > currentUserTimestamp
            var progress: Float = (comletedLessonsNumber.size.toFloat() / lessonsForWeek.size).toFloat()

            lessonsDataBookItems.add(LesssonsBookDataItem(ArrayList(lessonsEarlierThanUserJoinedWeek),
                    week, "Week $week", progress, isCompleted, isProgressBarZero))
        }

        return lessonsDataBookItems
    }

    /**
     * Sends each known goal name at most once per day. The saved map is read from the plan
     * service. If its scheduleDate matches today's day count, the saved entries are kept, and an
     * unsent goal is sent and recorded as true. Otherwise the copy starts empty and nothing is
     * sent on this call. So the first completion on a new day finds an older date, sends nothing
     * and only saves today's date; a later call that day sends it.
     */
    private fun logAnalyticsForGoalCompletion(goalName: String, params: Map<String, Any>) {

        val startDate = Date()
        val timeStamp = CaloriesManager.countTimeStampInDays(startDate.time, null)

        val savedGoalsToBeSentTodayMap = service.getLoggedItemsForToday(AppContextProvider.getContext())
        val itemsCompletedForTheDay = if (savedGoalsToBeSentTodayMap["scheduleDate"] == timeStamp.toString())
            HashMap<String, Any>(savedGoalsToBeSentTodayMap) else HashMap<String, Any>()

        if (savedGoalsToBeSentTodayMap.containsKey("scheduleDate")
                  && savedGoalsToBeSentTodayMap["scheduleDate"] == timeStamp.toString()) {

            // Goal names not listed here are neither sent nor recorded.
            when (goalName) {

                "BG Logged" -> {
                    if (savedGoalsToBeSentTodayMap.containsKey(goalName)) {
                        //already logged to clever tap
                    } else {
                        cleverTapEventsLogger.logEvent("Glucose Goal Complete", params)
                        itemsCompletedForTheDay[goalName] = true
                    }
                }

                "Meals Logged"-> {
                    if (savedGoalsToBeSentTodayMap.containsKey(goalName)) {
                        //already logged to clever tap
                    } else {
                        cleverTapEventsLogger.logEvent("Meal Goal Complete", params)
                        itemsCompletedForTheDay[goalName] = true
                    }
                }
                "Blood Pressure"-> {
                    if (savedGoalsToBeSentTodayMap.containsKey(goalName)) {
                        //already logged to clever tap
                    } else {
                        cleverTapEventsLogger.logEvent("BloodPressure Goal Complete", params)
                        itemsCompletedForTheDay[goalName] = true
                    }
                }
                "Resting Heart Rate" ->{
                    if (savedGoalsToBeSentTodayMap.containsKey(goalName)) {
                        //already logged to clever tap
                    } else {
                        cleverTapEventsLogger.logEvent("Heartrate Resting Goal Complete", params)
                        itemsCompletedForTheDay[goalName] = true
                    }
                }
                "Daily Steps" ->{
                    if (savedGoalsToBeSentTodayMap.containsKey(goalName)) {
                        //already logged to clever tap
                    } else {
                        cleverTapEventsLogger.logEvent("Step Goal Complete", params)
                        itemsCompletedForTheDay[goalName] = true
                    }
                }
                "Lessons" -> {
                    if (savedGoalsToBeSentTodayMap.containsKey(goalName)){
                        //Already logged to clever tap
                    } else {
                        cleverTapEventsLogger.logEvent("Assigned Lessons Complete", params)
                        itemsCompletedForTheDay[goalName] = true
                    }
                }
            }

        }
        // The date is stamped on every call, whether or not an event fired. The copy keeps the
        // entries already saved only when they belong to today.
        itemsCompletedForTheDay["scheduleDate"] = timeStamp
        service.saveLoggedItemsForToday(AppContextProvider.getContext(), itemsCompletedForTheDay)
    }

    fun onMedicineGoalClick(timestampWithoutTime: Long) {
        startMedicineGoalListActivityWithTimestamp.onNext(timestampWithoutTime)
    }

    /**
     * Does nothing until a curriculum is loaded, or when the item's id matches no lesson.
     * Otherwise it logs a lesson started event and emits the item's URL. When nextLessonBtn is
     * set, next_lesson_button=true is appended after an ampersand, so the URL is expected to carry
     * a query string already.
     */
    fun onLessonItemClick(it: BaseDiabetesDataItem, nextLessonBtn : Boolean) {
        if (::curriculum.isInitialized) {
            val lesson = curriculum.lessons.firstOrNull { lessonModel ->
                lessonModel.lessonId == it.id
            }

            lesson?.let { lessonModel ->
                cleverTapEventsLogger.logLessonEvents("Lesson Started", lessonModel.week, lessonModel.day, lessonModel.lessonId, curriculum.curriculumId)
                val lessonUrl = it.url!!
                val url = if (nextLessonBtn){
                    "${it.url}&next_lesson_button=$nextLessonBtn"
                }else {
                    lessonUrl
                }
                startWebViewActivityForCurriculum.onNext(Pair(url, createCleverTapWebViewActivityParameter(lessonModel)))
            }
        }
    }

    /**
     * Uses the same keys as createCleverTapLessonParameter and reads curriculum; both callers
     * check it is initialized first.
     */
    private fun createCleverTapWebViewActivityParameter(lesson: CurriculumLessonModel): CleverTapWebViewActivityParameter {
        val params =  hashMapOf<String, Any>(
                "Week" to lesson.week,
                "Day" to lesson.day,
                "Lesson ID" to lesson.lessonId,
                "diabetes_type2-1" to curriculum.curriculumId)
        return CleverTapWebViewActivityParameter(params)
    }

    fun onSetupItemClick() {
        startProfileGoalsActivity.onNext(Any())
    }

    fun onGlucoseGoalClick(timestamp: Long) {
        startLoggingActivity.onNext(timestamp)
    }

    fun onBloodPressureGoalClick() {
        startMultiCheckinActivity.onNext("bloodpressure")
    }

    open fun onHeartRateClick(){
        // intentionally blank
    }

    /**
     * Fetches the calories check-in for startDate and, when it is non-null, emits it to open the
     * add-food screen. The helper is unbound right after subscribing, without waiting for the
     * result.
     */
    private fun onCaloriesServiceConnected(startDate: Long, helper: CheckinsSyncServiceConnectionHelper, service: CheckInsSyncService, debouncer: ICheckInsSyncService) {
        var single = CheckinServiceHelper.getCaloriesCheckin(service, startDate)
        var d = single.subscribe({ checkIn ->
            checkIn?.let {
                startAddFoodActivity.onNext(it)
            }
        }) {
            logOnError(it)
        }

        disposeOnDetach(d)
        helper.unbindService()
    }

    fun onConsumedCaloriesGoalClick(timestamp: Long) {
        startLoggingActivityForCarbs.onNext(timestamp)
    }

    /**
     * Emits the lesson's folder as the page to open, where onLessonItemClick uses the item URL.
     */
    fun onWeeklyLessonClick(lesson: CurriculumLessonModel) {
        if (::curriculum.isInitialized) {
            startWebViewActivityForCurriculum.onNext(Pair(lesson.folder, createCleverTapWebViewActivityParameter(lesson)))
        }
    }

    /**
     * Syncs steps only when the integration is enabled, then reloads in either case.
     */
    fun onUserRefresh(activity: Activity) {
        if (googleFitService.isIntegrationEnabled) {
            syncGoogleFitSteps(activity)
        }
        refresh()
    }

    fun onStop() {
        unsubscribeFromGoogleFit()
    }

    /**
     * Shared by onStop and googleFitDisabled. The unsubscribe runs through ioCompletable, and
     * errors are only logged.
     */
    private fun unsubscribeFromGoogleFit() {
        val d = googleFitStepsSyncer.unsubscribe().ioCompletable().subscribe({
        }) {
            logOnError(it)
        }

        disposeOnDetach(d)
    }

    /**
     * Opens the medicine list when goals setup is complete, otherwise the profile goals screen at
     * its medicine page.
     */
    fun onMyMedicationClick() {

        val d = goalsService.hasUserCompletedGoalsSetup()
                            .ioSingle()
                            .subscribe({
                                           if (it) {
                                               startMedicineGoalListActivity.onNext(Any())
                                           } else {
                                               startProfileGoalsActivityWithPage.onNext(ProfileGoalsActivity.MEDICINE_PAGE)
                                           }
                                       }) {
                                            logOnError(it)
                                        }

        disposeOnDetach(d)
    }

    /**
     * Used both to load the curriculum and to keep the per-day analytics record.
     */
    private val service: GlucosePlanService = GlucosePlanServiceImpl()

    /**
     * Has no value until the first load. It is set through value, which LiveData allows only on
     * the main thread.
     */
    var isLoading = MutableLiveData<Boolean>()

    /**
     * Runs after every property initializer above it, including profileRepository, service and
     * isLoading.
     */
    init {
        googleFitStepsSyncer = GoogleFitStepsSyncer()
        googleFitService = GoogleFitServiceImpl()
        goalsService = GoalsService.Default()
        itemsMapper = DiabetesCalendarItemsMapper.Default()
    }

    fun googleFitEnabled(activity: Activity) {
        syncGoogleFitSteps(activity)
    }

    fun googleFitDisabled() {
        unsubscribeFromGoogleFit()
    }

    override fun setLoadingVisible(visible: Boolean) {
        isLoading.value = visible
    }

    /**
     * Syncs steps on every start, without the integration check that onUserRefresh applies; onStop
     * unsubscribes.
     */
    fun onStart(activity: Activity) {
        syncGoogleFitSteps(activity)
    }
    companion object {
        val LOG_TAG: String = DiabetesCalendarViewModel::class.java.name
        private const val GLUCOSE_PLAN_SCHEDULE_DATE_KEY = "scheduleDate"
    }
}
