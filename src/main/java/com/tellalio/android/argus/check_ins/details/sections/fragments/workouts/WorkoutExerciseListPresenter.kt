/*
 * Presenter behind a workout check-in's detail screen. It fills the exercise list from the
 * check-in's "exercises" property, or from a fragment loaded through the bound sync service, and
 * sets each exercise's type from the bundled data source or the custom-exercise DAO. The list
 * reaches the view only once a user profile is known, from onRetrieved or onSuccess, whichever
 * comes last. It also builds bold-spanned insight sentences comparing this workout's duration with
 * the latest earlier one and counting workout days this week. onViewReady must run before
 * detachView, and the sync-service binding lives from refreshData until the fragment load succeeds
 * or fails.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.model.ExerciseListModel
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.fasterxml.jackson.core.type.TypeReference

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime

/**
 * When no dataSource is passed, the default one is built from context!!, so a null context then
 * throws during construction.
 */
class WorkoutExerciseListPresenter(
    context: Context?,
    view: WorkoutExerciseListContract.View,
    private val checkIn: ICheckIn,
    private val dataSource: ExercisesDataSource = ExercisesDataSourceImpl(context!!.getAssets())
) : WorkoutExerciseListContract.Presenter, UserProfileRetriever.UserRetrieveListener,
    PremiumStatusHandler.PremiumWatcher {

    /**
     * The check-in passed to refreshData, separate from the constructor's checkIn. It stays null
     * until refreshData runs, and until then onSuccess and onRetrieved skip setupButtonVisibility.
     */
    private var checkin: ICheckIn? = null

    /**
     * Non-null from bindSyncService until unbindSyncService succeeds, and acts as the "already
     * bound" guard for both.
     */
    private var mServiceConnection: ServiceConnection? = null

    /**
     * Created in onViewReady; calling detachView or retriveUserProfile before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Written only by update, from PremiumStatusHandler notifications.
     */
    private var isPremium: Boolean = false
    override fun isPremium(): Boolean = isPremium

    /**
     * Stays null until onRetrieved; while null, onSuccess parses the legacy list but leaves it for
     * onRetrieved to show.
     */
    private var userProfile: UserProfile? = null
        private set
    /**
     * DEFAULT until a profile arrives, then the profile's units.
     */
    private var mUnitsType: UnitsType
    /**
     * Replaced in refreshData when the check-in has "exercises"; an empty list hides the
     * do-workout button.
     */
    private var exercises: ArrayList<LoggedExercise> = ArrayList()
    /**
     * Set by onSuccess; when non-null, onRetrieved shows it instead of exercises.
     */
    private var legacyExercises: List<LoggedExerciseAccess>? = null
    /**
     * Assigned on connection to the binder itself.
     */
    private var mCheckInsSyncService: ICheckInsSyncService? = null
    private var context: Context? = context
    private var view: WorkoutExerciseListContract.View = view
    /**
     * Looks up custom exercises by remote id when the bundled data source has no match.
     */
    private val dao = CustomDBExerciseDAO.Default()

    init {
        mUnitsType = UnitsType.DEFAULT
    }

    /**
     * The disposable is created first because retriveUserProfile adds its subscription to it.
     */
    override fun onViewReady() {
        compositeDisposable = CompositeDisposable()
        retriveUserProfile()
        PremiumStatusHandler.addPremiumObserver(this)
    }


    /**
     * Binds a helper connection, queries workout activities and workout logs, converts each row to
     * a CheckIn and hands the list to showInsightsView. The helper is unbound in the same callback
     * whether or not a cursor arrived.
     */
    override fun getAllCheckins() {
        val services = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
        val insightsArray = ArrayList<CheckIn>()
        // The listener is registered before bindService is called so the ready callback cannot be
        // missed.
        services.setOnServiceReadyListener { service, _ ->
            service.queryCheckInsByTypesAsynchronously(
                mutableListOf<Map<String, String>>(
                    hashMapOf("type" to "activity", "subtype" to "workout"),
                    hashMapOf("type" to "workout_log")
                ), null, null
            ) { cursor: CheckInsCursor? ->
                if (cursor != null) {
                    // An exception while reading rows stops the loop, but rows already collected
                    // are still shown from the finally block.
                    try {
                        if (cursor.count > 0) {
                            val length = cursor.count
                            for (i in 0..<length) {
                                val realObject = cursor.getObjectAtPosition(i)
                                if (realObject != null) {
                                    // A steps row is kept only when it falls on today; every other
                                    // row is copied unconditionally.
                                    if (realObject.getType() == "steps")
                                        addStepForToday(realObject, insightsArray)
                                    else
                                        insightsArray.add(
                                            CheckIn(
                                                realObject.getPrimaryValues(),
                                                realObject.getSecondaryValues()
                                            )
                                        )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The cursor is closed before the view is updated, and the view is not
                        // updated at all when the cursor is null.
                        if (!cursor.isClosed()) {
                            cursor.close()
                        }

                        view.showInsightsView(insightsArray)
                    }
                }

                services.unbindService()
            }
        }
        services.bindService()
    }

    private fun addStepForToday(immutableCheckIn: ICheckIn, insightsArray: ArrayList<CheckIn>) {
        // Both sides are converted to a day count by CaloriesManager, so equality means the same
        // day, not the same instant.
        if (immutableCheckIn.countTimestampInDays() == CaloriesManager.countTimeStampInDays(
                (Date()).time,
                null
            )
        ) {
            insightsArray.add(CheckIn(immutableCheckIn.getPrimaryValues(), immutableCheckIn.getSecondaryValues()))
        }
    }

    /**
     * Compares the current check-in's duration with the first ended check-in in checkIns. With
     * current 1800 and old 1500, duration is 300, giving DateUtils.getTimeString(300) plus "
     * longer"; swapped, it is -300, negated to 300 with " shorter". The week-count line is
     * computed independently, and the insight area is made visible if either text is non-empty.
     */
    override fun heightAndTextForWorkoutPremiumUser(checkIns: List<ICheckIn>) {
        var insightText = ""
        val latestCheckIn = getLatestActivitiesCheckIn(checkIns)
        if (latestCheckIn != null) {
            val oldDuration: Double = getOldDuration(latestCheckIn)

            // Fractions are truncated by toInt() below, so 45.7 is formatted as 45.
            var duration = getCurrentActiveDuration() - oldDuration

            if (duration == 0.0) {
                // same duration: no difference text
            } else if (duration > 0) {
                insightText =
                    String.format("%s longer", DateUtils.getTimeString(duration.toInt()))
            } else {
                duration = duration * -1
                insightText =
                    String.format("%s shorter", DateUtils.getTimeString(duration.toInt()))
            }

            // By this point duration is never negative, so the helper only distinguishes zero, up
            // to 29, and above 29.
            insightText = getFormattedInsightAndUpdateViews(latestCheckIn, duration, insightText)
        }
        // The cast is needed because getWeekCountText takes List<CheckIn>.
        val wordDaysAtBottomInsight: SpannableStringBuilder = getWeekCountText(checkIns as List<CheckIn>)
        if (wordDaysAtBottomInsight.length > 0) {
            view.updateWorkoutDays(wordDaysAtBottomInsight)
        }
        // insightText comes back empty when the durations are equal, so only the week text can
        // then reveal the view.
        if (insightText.length > 0 || wordDaysAtBottomInsight.length > 0) {
            view.updateInsightViewVisibility()
        }
    }

    /**
     * Builds the insight text comparing the current workout with the latest one
     * and updates the insight view.
     *
     * @param latestCheckIn the latest finished check-in
     * @param duration the absolute duration difference
     * @param insightText the formatted difference text
     */
    private fun getFormattedInsightAndUpdateViews(
        latestCheckIn: ICheckIn,
        duration: Double,
        insightText: String
    ): String {
        // Stays empty on the zero-difference path, so the view receives an empty builder there.
        val checkDate: SpannableStringBuilder = SpannableStringBuilder()
        var checkInsightText = insightText
        // Weekday and date strings are computed up front because two of the three branches need
        // them.
        val checkStepsDate =
            DateUtils.getWeekDay(latestCheckIn.getTimeStamp(), latestCheckIn, "EEE")

        val checkDay = DateUtils.getDate(latestCheckIn.getTimeStamp(), "MMM dd, yyyy")
        // Every branch calls updateInsightView, including the zero case, so the view always
        // receives the difference.
        if (duration == 0.0) {
            checkInsightText = ""
            view.updateInsightView(duration, checkDate)
        } else if (duration > 29) {
            // If the shown check-in falls on the same calendar day, the sentence names the time instead
            // of weekday and date. Both dates come from DateTime in the default zone.
            if (DateTime(latestCheckIn.getTimeStamp()).toLocalDate() == DateTime(checkIn.getTimeStamp()).toLocalDate()) {
                // On a same-day match, the sentence names the clock time, and the duration and
                // time are bolded, with no weekday or date.
                val checkTimeString =
                    DateUtils.getDateCurrentTimeZone(latestCheckIn.getTimeStamp(), latestCheckIn)
                checkInsightText =
                    String.format(
                        "You worked out for %s than your last workout at %s.",
                        insightText,
                        checkTimeString
                    )
                checkDate.append(
                    getSpannableData(
                        checkInsightText, insightText, checkTimeString, "", ""
                    )
                )
            } else {
                // Otherwise, the sentence names the weekday and date, and the duration, weekday
                // and date are all bolded.
                checkInsightText =
                    String.format(
                        "You worked out for %s than your last workout on %s, %s.",
                        insightText,
                        checkStepsDate, checkDay
                    )
                checkDate.append(
                    getSpannableData(
                        checkInsightText, insightText, "", checkStepsDate, checkDay
                    )
                )
            }
            view.updateInsightView(duration, checkDate)
        } else {
            // A difference from 1 to 29 inclusive counts as the same time. For example, 20
            // produces this sentence with only the weekday and date bolded, and the duration text
            // is discarded.
            checkInsightText =
                String.format(
                    "You worked out for the same amount of time as your last workout on %s, %s.",
                    checkStepsDate,
                    checkDay
                )
            checkDate.append(
                getSpannableData(
                    checkInsightText, "", "", checkStepsDate, checkDay
                )
            )

            view.updateInsightView(duration, checkDate)
        }
        return checkInsightText
    }

    private fun getOldDuration(latestCheckIn: ICheckIn): Double {
        // activeDuration is preferred when the property exists; otherwise total duration is used,
        // as in getCurrentActiveDuration.
        val oldDuration : Double = if (latestCheckIn.containsProperty("activeDuration")) {
            latestCheckIn.activeDuration
        } else {
            latestCheckIn.duration
        }
        return oldDuration
    }

    private fun getCurrentActiveDuration(): Double {
        return if (checkIn.containsProperty("activeDuration")) {
            checkIn.activeDuration
        } else {
            checkIn.duration
        }
    }

    /**
     * Bolds each non-empty piece at its last occurrence in valueStr, with all spans landing on the
     * one builder. Empty pieces are skipped, so callers pass "" for parts a sentence does not
     * contain.
     */
    private fun getSpannableData(
        valueStr: String,
        durationString: String,
        checkTimeString: String,
        checkWeekString: String,
        checkDateSring: String
    ): SpannableStringBuilder {
        var ssBuilder: SpannableStringBuilder = SpannableStringBuilder(valueStr)
        if (durationString.length > 0) {
            ssBuilder = setSpannableString(valueStr, durationString, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        if (checkTimeString.length > 0) {
            ssBuilder = setSpannableString(valueStr, checkTimeString, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        if (checkWeekString.length > 0) {
            ssBuilder = setSpannableString(valueStr, checkWeekString, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        if (checkDateSring.length > 0) {
            ssBuilder = setSpannableString(valueStr, checkDateSring, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        return ssBuilder
    }

    /**
     * Returns the first check-in that ended before the current time.
     */
    private fun getLatestActivitiesCheckIn(checkIns: List<ICheckIn>): ICheckIn? {
        val currentTime = Date().time
        for (checkIn in checkIns) {
            if (checkIn.end != null && checkIn.end!! < currentTime) {
                return checkIn
            }
        }
        return null
    }

    /**
     * Logic to calculate weekly workout count
     */
    override fun getWeekCountText(checkIns: List<CheckIn>): SpannableStringBuilder {
        var ssBuilder: SpannableStringBuilder = SpannableStringBuilder()

        // Other check-ins are kept when their week number and the year owning that week match
        // this one.
        val weekNumber = getWeekNumber(checkIn.getTimeStamp(), checkIn)
        // The week year is compared as well as the week number, so week 1 of one year does not
        // match week 1 of another.
        val weekYear = getWeekYear(checkIn.getTimeStamp(), checkIn)

        var weeklyWorkout: ArrayList<ICheckIn> = ArrayList()

        if (!checkIns.isEmpty()) {
            for (checkIn in checkIns) {
                if (getWeekNumber(checkIn.getTimeStamp(), checkIn) == weekNumber &&
                    getWeekYear(checkIn.getTimeStamp(), checkIn) == weekYear) {
                    weeklyWorkout.add(checkIn)
                }
            }

            val days: Int = calculateNumberOfDays(weeklyWorkout)
            ssBuilder = formatWorkoutDays(days)
        }
        return ssBuilder
    }

    /** Returns the week of the year of the timestamp in the check-in's time zone. */
    override fun getWeekNumber(timestamp: Long, checkIn: ICheckIn): Int {
        // WEEK_OF_YEAR follows the default Calendar's first-day-of-week and minimal-days settings,
        // so the same instant can get different numbers under different locales.
        val myCal = Calendar.getInstance()
        val myDate = Date(timestamp)
        val timezone = DateUtils.establishTimeZone(checkIn)

        myCal.setTime(myDate)
        // Setting the zone after the time makes the fields be recomputed in the check-in's zone
        // for the same instant.
        myCal.setTimeZone(timezone)
        val weekNum = myCal.get(Calendar.WEEK_OF_YEAR)
        return weekNum
    }

    /** Returns the year that owns the timestamp's week of year, in the check-in's time zone. */
    private fun getWeekYear(timestamp: Long, checkIn: ICheckIn): Int {
        val myCal = Calendar.getInstance()
        myCal.setTime(Date(timestamp))
        myCal.setTimeZone(DateUtils.establishTimeZone(checkIn))
        val year = myCal.get(Calendar.YEAR)
        val week = myCal.get(Calendar.WEEK_OF_YEAR)
        val month = myCal.get(Calendar.MONTH)
        // For example, a late-December day whose WEEK_OF_YEAR is 1 belongs to the next year's week
        // 1, so YEAR+1 is returned.
        if (week == 1 && month == Calendar.DECEMBER) return year + 1
        // Likewise, an early-January day still in week 52 or 53 belongs to the previous year.
        if (week >= 52 && month == Calendar.JANUARY) return year - 1
        return year
    }

    /**
     * Please ensure that the array list only contains checkins within the same week
     */
    private fun calculateNumberOfDays(weekWorkouts: ArrayList<ICheckIn>): Int {
        var numberOfDays = 0
        // Starts at 0, which no Joda weekday (1 to 7) equals, so the first entry always counts.
        var lastSavedWeekDay = 0
        var currentWeekDay: Int
        for (checkIn in weekWorkouts) {
            currentWeekDay = DateTime(checkIn.getTimeStamp()).getDayOfWeek()
            if (currentWeekDay != lastSavedWeekDay) {
                lastSavedWeekDay = currentWeekDay
                numberOfDays++
            }
        }
        return numberOfDays
    }

    /**
     * 1 becomes "1 day" and 3 becomes "3 days", bolded inside the sentence; zero or a negative
     * number gives an empty builder.
     */
    private fun formatWorkoutDays(days: Int): SpannableStringBuilder {
        if (days > 0) {
            val daysText: String = if (days == 1) {
                String.format("%d day", days)
            } else {
                String.format("%d days", days)
            }
            val weekCountText: String = String.format("You have worked out %s this week.", daysText)
            val ssBuilderWeek: SpannableStringBuilder = SpannableStringBuilder(weekCountText)
            val boldSpan: StyleSpan = StyleSpan(Typeface.BOLD)
            return setSpannableString(weekCountText, daysText, ssBuilderWeek, boldSpan)
        }
        return SpannableStringBuilder()
    }

    /**
     * Applies the span to the last occurrence of the text in the builder.
     */
    override fun setSpannableString(
        valueStr: String,
        spannableText: String,
        ssBuilder: SpannableStringBuilder,
        boldSpan: StyleSpan
    ): SpannableStringBuilder {
        ssBuilder.setSpan(
            boldSpan,
            valueStr.lastIndexOf(spannableText),
            valueStr.lastIndexOf(spannableText) + spannableText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ssBuilder
    }

    /**
     * Custom exercises open the custom preview with the string id; others open details with the id
     * parsed by toLong(), which throws NumberFormatException for non-numeric ids.
     */
    override fun handleExerciseClick(exerciseAccess: LoggedExerciseAccess?, position: Int) {
        val exerciseId: String = exerciseAccess!!.id
        if (exerciseAccess.isCustom) {
            CustomExerciseActivity.startForPreview(context!!, exerciseId)
        } else {
            ExerciseDetailsActivity.start(context!!, exerciseId.toLong())
        }
    }

    /**
     * Binds at most once while a connection object is held. BIND_AUTO_CREATE starts the service if
     * needed, and any failure is logged instead of thrown.
     */
    override fun bindSyncService() {
        try {
            if ((mServiceConnection == null)) {
                mServiceConnection = ServiceConnectionImplementation()
                context!!.bindService(
                    Intent(context, CheckInsSyncService::class.java),
                    mServiceConnection!!,
                    Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
                )
            }
        } catch (e: Throwable) {
            Log.w("LOG_TAG", "Could not bind sync service!", e)
        }
    }

    /**
     * Requests the fragment property only when the marker property is present; otherwise nothing
     * is loaded and the binding stays open. Success and failure both end in unbindSyncService.
     */
    private fun loadLegacyOutput(checkInsSyncService: CheckInsFragmentsLoader, checkIn: ICheckIn) {
        if (checkIn.containsProperty("#fitness_workout_json")) {
            checkInsSyncService.loadFragmentPropertyAsynchronous(
                checkIn,
                ExerciseListModel::class.java,
                "fitness_workout_json",
                object : API.OnAPIAsyncResponse<ExerciseListModel> {
                    override fun onAPIRequestSuccess(request: APIRequest<ExerciseListModel>?, response: ExerciseListModel?) {
                        // The response is forced non-null, so a null success response throws here.
                        onSuccess(response!!)
                    }

                    override fun onAPIRequestFailure(request: APIRequest<ExerciseListModel>?, response: APIException?) {
                        onError()
                    }
                }, null
            )
        }
    }

    /**
     * Unbinds first because the fragment has been delivered and the connection is no longer
     * needed.
     */
    private fun onSuccess(op: ExerciseListModel) {
        unbindSyncService()
        legacyExercises = op.parseLegacyData() as List<LoggedExerciseAccess>
        // Without a profile, this legacy list is kept and shown by onRetrieved.
        if ((userProfile != null)) {
            view.loadExerciseAdapater(
                legacyExercises!!,
                userProfile!!
            )
            if ((checkin != null)) setupButtonVisibility(checkin!!)
        }
    }

    fun onError() {
        unbindSyncService()
    }

    /**
     * An inner class, so its callbacks read and write the presenter's fields directly.
     */
    private inner class ServiceConnectionImplementation : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The binder is cast to CheckInsSyncServiceBinder, and its service to
            // CheckInsFragmentsLoader; a different service type makes the cast throw.
            val serviceBinder = iBinder as CheckInsSyncServiceBinder
            mCheckInsSyncService = serviceBinder
            loadLegacyOutput(
                serviceBinder.service as CheckInsFragmentsLoader,
                checkIn
            )
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Calls bindSyncService only while the presenter still holds a connection, that is,
            // when unbindSyncService has not completed.
            if ((mServiceConnection != null)) {
                bindSyncService()
            }
        }
    }

    override fun unbindSyncService() {
        if ((mServiceConnection != null)) {
            try {
                // The field is cleared only after a successful unbind, so a later bindSyncService
                // can bind again; if unbinding throws, the field stays set.
                context!!.unbindService(mServiceConnection!!)
                mServiceConnection = null
            } catch (e: Throwable) {
                Log.w("LOG_TAG", "Could not unbind sync service!", e)
            }
        }
    }

    /**
     * Stores the check-in, then fills exercises by writing the "exercises" property to JSON and
     * reading it back as a LoggedExercise list. The fallback branch tests the constructor's
     * checkIn, not the argument, for the legacy fragment marker.
     */
    override fun refreshData(checkin: ICheckIn) {
        this.checkin = checkin
        if (checkin.containsProperty("exercises")) {
            val mapper = ObjectMapperProvider.getSharedJsonInstance()
            exercises =
                mapper.readValue(
                    mapper.writeValueAsString(checkin.getProperty("exercises")),
                    object : TypeReference<ArrayList<LoggedExercise>>() {
                    })
        } else if (checkIn.containsProperty("#fitness_workout_json")) {
            bindSyncService()
        }

        // With no exercises, the method returns here, so the heart-rate view and button visibility
        // are left untouched.
        if (exercises.isEmpty()) return
        val impl = LoggedExerciseMapperImpl()
        val size = exercises.size
        for (i in 0..<size) {
            val loggedEx = exercises[i]
            // The bundled exercise type wins; the custom DAO is consulted only when the bundled
            // lookup fails and a remote id exists.
            var exercise: Exercise? = dataSource.selectById(loggedEx.id.toLong())
            if (exercise != null) loggedEx.type = impl.mapToLogged(exercise).type

            if (exercise == null && !TextUtils.isEmpty(loggedEx.exercise_remoteid)) {
                val customized = dao.selectByRemoteId(loggedEx.exercise_remoteid!!)
                if (customized != null) {
                    loggedEx.type = impl.mapCustomParamType(customized.params)
                }
            }
            // Called once per exercise, including when exercise is null.
            view.updateEquipmentView(exercise)
        }
        showAvgMaxHrValue()
        setupButtonVisibility(checkin)
    }

    private fun showAvgMaxHrValue() {
        if (this.checkin != null) {
            val checkin = this.checkin
            // Both values are shown only when averageHeartRate exists; otherwise the heart-rate
            // view is hidden.
            if (checkin!!.getSecondaryValues().containsKey("averageHeartRate")) {
                val avgHrValue = checkin.getSecondaryValues().get("averageHeartRate")
                val maxHrValue = checkin.getSecondaryValues().get("maxHeartRate")
                view.showHeartRateView(avgHrValue.toString(), maxHrValue.toString())
            } else {
                view.hideHeartRateView()
            }
        }
    }

    private fun setupButtonVisibility(checkin: ICheckIn) {
        // For example, a workout_log check-in never shows the button, even with exercises.
        val visible =
            "workout_log" != checkin.getType() && !exercises.isEmpty()
        view.setDoWorkoutVisible(visible)
    }


    override fun update(observable: LooperAwareObservable<PremiumStatus>, premiumStatus: PremiumStatus) {
        // Only the field matters; readers go through isPremium().
        isPremium = PremiumStatus.isPremium(premiumStatus)
        val premium: Boolean = PremiumStatus.isPremium(premiumStatus)
    }


    override fun onRetrieved(userProfile: UserProfile) {
        this.userProfile = userProfile
        view.updateUserProfile(userProfile)
        mUnitsType = userProfile.unitsOrDefault
        // The legacy list takes priority; otherwise exercises is shown. It is empty if refreshData
        // has not yet filled it.
        view.loadExerciseAdapater(legacyExercises ?: exercises as List<LoggedExerciseAccess>, userProfile)
        if (checkin != null) setupButtonVisibility(checkin!!)
    }

    override fun detachView() {
        // Disposing cancels a pending profile retrieval, so onRetrieved cannot reach the old view.
        compositeDisposable.dispose()
        context = null
        // Later calls reach the NULL view rather than the detached one.
        view = WorkoutExerciseListContract.View.NULL
    }

    override fun onPause() {
        // Re-added only by onViewReady, so after a pause, premium updates stop until the view is
        // set up again.
        PremiumStatusHandler.removePremiumObserver(this)
    }

    private fun retriveUserProfile() {
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        // The subscription goes into compositeDisposable so detachView can dispose it.
        compositeDisposable.add(retriever.retrieveCurrentProfile())
    }

}
