/*
 * Runs a workout screen. It times rest breaks with a countdown and keeps heart-rate readings,
 * which it passes on as current, average and peak values. It holds an optional photo and loads
 * exercises saved on an earlier check-in. When a workout completes, it stores the filled series,
 * can send the workout to Google Fit and logs a count of workouts from the past seven days. Call
 * onViewReady before logging usage of non-custom exercises, and call detachView to stop the timer
 * and cancel the subscriptions it tracks.
 */
package com.tellalio.android.argus.check_ins.gps.workout

import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.CountDownTimer
import android.os.RemoteException
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.LoggedWorkoutDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries.CREATOR.justFilledLoggeds
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess.Companion.justWithLoggedSeries
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.sensor.IMotionMonitorService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.fasterxml.jackson.core.type.TypeReference
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.util.concurrent.TimeUnit

class WorkoutPresenter(
        private var view: WorkoutContract.View,
        private var context: Context?) : WorkoutContract.Presenter {

    /**
     * Set only by onViewReady; it must run before any non-custom exercise usage is logged, or this
     * property throws on first access.
     */
    private lateinit var exercisesRepo: ExercisesDataSource
    private val loggedWorkoutDataSource: LoggedWorkoutDataSource = LoggedWorkoutDataSource.Default()
    private val customDBExerciseDAO: CustomDBExerciseDAO = CustomDBExerciseDAO.Default()

    /**
     * Holds the week-count query and the usage-logging subscriptions so that detachView can cancel
     * them. The save in updateLoggedExercises is not added here.
     */
    private val disposables = CompositeDisposable()
    
    /**
     * Holds every heart-rate reading received, in arrival order. The last entry counts as the
     * current value.
     */
    private val heartRateMeasurements = arrayListOf<Int>()
    
    /**
     * Requires a non-null context at construction and throws otherwise.
     */
    private val breakNotifier = WorkoutBreakNotifier(context!!)
    private val durationFormatter = DurationFormatter()
    private val googleFitService: GoogleFitService = GoogleFitServiceImpl()

    private var editMode = false
    private var breakTimer: CountDownTimer? = null

    private var timerActive: Boolean = false

    private var imageUri: Uri? = null

    /**
     * Runs after the field initializers above, so breakNotifier already exists here.
     */
    init {
        breakNotifier.init()
    }

    override fun toggleEdit() {
        editMode = !editMode
        view.setEditEnabled(editMode)
    }

    override fun onPhotoAdded(uri: Uri) {
        imageUri = uri
        view.showImage(uri)
    }

    override fun getPhoto(): Uri? = imageUri

    override fun clearPhoto() {
        imageUri = null
        view.clearImage()
    }

    override fun onBreakTimerToggled() {
        if (!timerActive) {
            view.showTimerDialog()
        } else {
            onBreakTimerStopped()
        }
    }

    override fun onBreakTimerStopped() {
        breakTimer?.cancel()
        view.setTimerActive(false)
        timerActive = false
    }

    /**
     * Duration is in seconds. Any running timer is cancelled first, so only one countdown is ever
     * active.
     */
    override fun onTimerBreakSelected(duration: Long) {
        breakTimer?.cancel()

        view.setTimerActive(true)
        val durationString = durationFormatter.format(duration).toString()
        view.setTimerText(durationString)
        timerActive = true

        // Example: 90 s gives a 90000 ms countdown that ticks every 1000 ms. A tick at 89500 ms
        // shows 89, because the integer division truncates.
        breakTimer = object : CountDownTimer(duration * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                view.setTimerText(durationFormatter.format(millisUntilFinished / 1000).toString())
            }

            // The notification is sent before the timer state is reset, so the view leaves its
            // active state only after the user has been alerted.
            override fun onFinish() {
                breakNotifier.notifyBreak()
                onBreakTimerStopped()
            }
        }.start()
    }

    @Throws(RemoteException::class)
    override fun updateHeartRateData(motionMonitorService: IMotionMonitorService) {
        // The early return avoids dividing by zero and the null that max() gives for an empty
        // list.
        if (heartRateMeasurements.isEmpty()) {
            return
        }

        val currentBPM = heartRateMeasurements.last()
        // Integer average, truncated. For readings 120, 130 and 135 the values sent are current
        // 135, average 128 (385 / 3) and max 135.
        val averageBPM = heartRateMeasurements.sum() / heartRateMeasurements.size
        val maxBPM = heartRateMeasurements.max()!!

        motionMonitorService.setHeartRateData(currentBPM, averageBPM, maxBPM)
    }

    /**
     * A null bundle is ignored. Otherwise it gets the current photo, which may be null.
     */
    override fun setupSocialData(checkInSocialDataBundle: CheckInSocialDataBundle?) {
        checkInSocialDataBundle?.setImageUri(imageUri)
    }

    override fun onHeartRateMeassured(hr: Int) {
        heartRateMeasurements.add(hr)
        view.showHeartRate(hr)
    }

    override fun onWorkoutCompleted(duration: Double?, exercises: List<LoggedExerciseAccess>) {
        updateLoggedExercises(exercises)
        if (googleFitService.isIntegrationEnabled) {
            reportExercisesToGoogleFit(duration, exercises)
        }
        // The count is logged even when no sets were saved.
        logLastWeekCompletedWorkouts()
    }

    private fun reportExercisesToGoogleFit(duration: Double?, exercises: List<LoggedExerciseAccess>) {
        val performedExercises = exercises.justWithLoggedSeries()
        // A null duration is reported as 0, and a fractional one is truncated.
        googleFitService.storeWorkout(duration?.toLong() ?: 0, performedExercises)
    }

    private fun updateLoggedExercises(exercises: List<LoggedExerciseAccess>) {
        val performedExercises = exercises.justWithLoggedSeries()
        val workout = LoggedWorkout()
        val sets = LinkedHashMap<String, List<LoggedSeries>>()
        val exerciseIds = performedExercises.map { it.id }
        // The inner loop only matches the exercise's own id, so each exercise maps to its own
        // filled series. With duplicate ids, the later exercise's series replaces the earlier one
        // but keeps the first insertion position.
        performedExercises.forEach { exercise ->
            exerciseIds.forEach { exerciseId ->
                if (exercise.id == exerciseId) {
                    sets[exerciseId] =
                            exercise.loggedSeries.justFilledLoggeds(exercise.type)
                }
            }
        }
        workout.addSets(sets)
        // Nothing is written when no exercise has filled series.
        if (workout.hasSets) {
            loggedWorkoutDataSource.updateOrInsert(workout)
                    .compose(SchedulersHelper.justComputingCompletable())
                    .subscribe()

        }
    }

    private fun logLastWeekCompletedWorkouts() {
        val weekEnd: Long = System.currentTimeMillis()
        // A rolling window of the last 604,800,000 ms (7 × 24 h) ending now, not a calendar week.
        val weekStart = weekEnd - (TimeUnit.DAYS.toMillis(1) * 7)
        val appContext = AppContextProvider.getContext()
        val cleverTap = CleverTapEventsLogger()
        val connectionHelper = CheckinsSyncServiceConnectionHelper(appContext)
        disposables.add(connectionHelper
                .connect()
                .flatMap { dependencies ->
                    val checkInsSyncService = dependencies.first
                    val countForWeek = checkInsSyncService.countCheckinsByTypeAndSubtype("*",
                            "activity",
                            "workout",
                            weekStart,
                            weekEnd)
                    Single.just(countForWeek)
                }
                .doFinally {
                    // The sync service is unbound when the query finishes or fails, or when this
                    // subscription is disposed, including by detachView.
                    connectionHelper.unbindService()
                }
                .compose(SchedulersHelper.computingSingle())
                .subscribe({ count ->
                    cleverTap.logWorkoutCountDuringCurrentWeek(count)
                }, { t ->
                    Log.e("WorkoutPresenter", "Failed to fetch", t)
                }))
    }

    override fun logExerciseUsages(exercises: List<LoggedExerciseAccess>) {
        exercises.forEach { exercise ->
            logExerciseUsage(exercise)
        }
    }

    /**
     * The tracked subscription means detachView cancels usage updates that are still pending.
     */
    private fun logExerciseUsage(exercise: LoggedExerciseAccess) {
        disposables.add(incrementExerciseUsage(exercise).subscribe())
    }

    /**
     * Custom exercises are logged by remote id. A custom exercise with no remote id falls through
     * to a completed no-op. Every other exercise is logged through exercisesRepo by its numeric
     * id.
     */
    private fun incrementExerciseUsage(exercise: LoggedExerciseAccess): Completable {
        if (exercise.isCustom) {
            exercise.exercise_remoteid?.let { remoteid ->
                return customDBExerciseDAO.logExerciseUsage(remoteid)
            }
        } else {
            return exercisesRepo.logExerciseUsage(exercise.id.toLong())
        }

        return Completable.complete()
    }


    override fun onViewReady() {
        val assetmanager: AssetManager = AppContextProvider.getContext().assets
        exercisesRepo = ExercisesDataSourceImpl(assetmanager)
    }

    /**
     * Swapping in the NULL view keeps later callbacks from reaching the detached view. clear()
     * cancels pending work but leaves the composite usable.
     */
    override fun detachView() {
        breakTimer?.cancel()
        view = WorkoutContract.View.NULL
        disposables.clear()
        context = null
    }

    /**
     * Changes each non-null weight in place, from the given unit to SI, and returns the same list.
     * Calling it twice converts the weights twice.
     */
    override fun onWeightUpdateRequested(exercises: List<LoggedExerciseAccess>, unitType: UnitsType): List<LoggedExerciseAccess> {
        exercises.forEach { exercise ->
            exercise.loggedSeries.forEach { logged ->
                logged.weight?.let { weight ->
                    logged.weight = ConvertersUtils.getWeightConverter(unitType).convertToSIUnits(weight.toDouble())
                }
            }
        }
        return exercises
    }

    @Throws(IOException::class)
    fun onServiceConnected(checkIn: CheckIn?) {
        // A null check-in, or one without an exercises property, leaves the view untouched.
        if (checkIn != null && checkIn.containsProperty("exercises")) {
            val objectMapper = ObjectMapperProvider.getSharedJsonInstance()
            // The property is written to JSON and read back so Jackson can rebuild the untyped
            // value as typed LoggedExercise objects. Bad data throws IOException.
            val valuesAsString = objectMapper.writeValueAsString(checkIn.getProperty("exercises"))

            val exercises: ArrayList<LoggedExercise> = objectMapper.readValue(valuesAsString, object : TypeReference<ArrayList<LoggedExercise>>() {

            })

            val mutableListExercises = ArrayList<LoggedExerciseAccess>(exercises)

            view.setPreloadedExercises(mutableListExercises)
        }
    }
}
