/*
 * Writes the app's fitness data to Google Fit and switches the Google Fit link on and off.
 * Enabling first asks for device permissions through PermissionsHandler, then checks or requests
 * Google sign-in fitness permissions; success sets a preference flag, emits CONNECTED and posts an
 * app event, and disabling reverses this. Single readings (pulse, weight, calories, walking,
 * cycling) are inserted through the History client. Workouts and single exercises are wrapped in a
 * Session and inserted through the Sessions client. Each insert builds its data sets through a
 * DataTypeIntegrator subclass, which fixes the data type, field, activity and time of one data
 * point.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries.CREATOR.countReps
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.preferences.GoogleFitPreferences
import com.tellalio.android.argus.preferences.GoogleFitPreferencesResolver
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.google.android.gms.tasks.Task

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Implements GoogleFitService on top of the Google Fit clients; context defaults to the app
 * context from AppContextProvider and is used for every client, data source and permission check,
 * while preferences hold the enabled flag that the connect and disconnect paths write.
 */
class GoogleFitServiceImpl(
        private val preferences: GoogleFitPreferences,
        private val googleFitExerciseMapper: GoogleFitExerciseMapper,
        private val context: Context = AppContextProvider.getContext()) : GoogleFitService {

    @JvmOverloads
    constructor(preferences: GoogleFitPreferences = GoogleFitPreferencesResolver().resolveForApp()) :
            this(preferences, GoogleFitExerciseMapperImpl())

    /**
     * The work runs anew for every subscriber; the stream emits CONNECTED or AUTHORIZATION_FAILURE
     * through onNext and never completes in this code. When sign-in permissions are missing, it
     * emits nothing here: the request is handed to the activity with
     * GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION as its request code.
     */
    override fun enableIntegration(activity: Activity): Observable<GoogleFitConnectionEvent> {
        return Observable.create { emitter ->
            val onSuccess = createIntegrationSuccessCallback(activity, emitter)
            val onFailure = createOnFailure(emitter)

            PermissionsHandler.withContextOf(activity)
                    .tryToObtainPermissions(onSuccess, onFailure)
        }
    }

    /**
     * Same flow as the Activity overload, but the permission dialogs and the sign-in resolution
     * are started from the fragment, so the resolution result is delivered to that fragment.
     */
    override fun enableIntegration(fragment: Fragment): Observable<GoogleFitConnectionEvent> {
        return Observable.create { emitter ->
            val onSuccess = createIntegrationSuccessCallback(fragment, emitter)
            val onFailure = createOnFailure(emitter)

            PermissionsHandler.withContextOf(fragment)
                    .tryToObtainPermissions(onSuccess, onFailure)
        }
    }

    /**
     * Completes only after Google Fit reports disableFit succeeded and the local flag has been
     * cleared; a failure or a cancel becomes an error, and with no signed-in account it errors at
     * once without calling Google Fit. The context parameter hides the context field inside this
     * method.
     */
    override fun disableIntegration(context: Context): Completable {
        return Completable.create { emitter: CompletableEmitter ->
            val signInAccount = this.signInAccount
            Log.d(LOG_TAG, "Disabling integration...")
            if (signInAccount != null) {
                val task = Fitness.getConfigClient(context, signInAccount).disableFit()
                task.addOnSuccessListener {
                    onGoogleFitDisconnected()
                    emitter.onComplete()
                }
                task.addOnFailureListener { exception -> emitter.onError(exception) }
                task.addOnCanceledListener { emitter.onError(RuntimeException("Google Fit disconnection canceled")) }
            } else {
                emitter.onError(RuntimeException("Not signed in!"))
            }
        }

    }


    /**
     * True only when the stored flag is on, an account is signed in, that account holds
     * FITNESS_OPTIONS and the device permissions are granted.
     */
    override val isIntegrationEnabled: Boolean get() {
        val signInAccount = this.signInAccount
        // All four checks are computed before they are combined, not short-circuited, so the log
        // line below always shows every input.
        val signInAccountNotNull = signInAccount != null
        val googleFitIntegrationEnabled = preferences.isGoogleFitIntegrationEnabled
        val checkHasGoogleSignInPermissions = checkHasGoogleSignInPermissions(signInAccount)
        val checkHasDevicePermissions = checkHasDevicePermissions()

        val result =
                googleFitIntegrationEnabled
                        && signInAccountNotNull
                        && checkHasGoogleSignInPermissions
                        && checkHasDevicePermissions

        Log.d(LOG_TAG,
                "is integration enabled=${result}  data: signInAccountNotNull=$signInAccountNotNull " +
                        "googleFitIntegrationEnabled=$googleFitIntegrationEnabled " +
                        "hasPermissions=$checkHasGoogleSignInPermissions " +
                        "hasDevicePermissions=$checkHasDevicePermissions"
        )

        return result
    }

    /**
     * Pulse, weight and calories go through the History client as one data point stamped at the
     * given timestamp; store throws if no account is signed in.
     */
    override fun storePulse(timestamp: Long, pulse: Float) {
        store(PulseIntegrator(context, timestamp), "pulse", pulse)
    }

    override fun storeWeight(timestamp: Long, weight: Float) {
        store(WeightIntegrator(context, timestamp), "weight", weight)
    }

    override fun storeCalories(timestamp: Long, calories: Float) {
        store(CaloriesIntegrator(context, timestamp), "calories", calories)
    }

    /**
     * Duration is passed on as the value, and WalkingSegmentIntegrator turns it into seconds
     * before the timestamp, so 600 gives an interval starting 600000 ms before timestamp.
     */
    override fun storeWalking(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries) {
        store(WalkingSegmentIntegrator(context, timestamp), "walking", duration.toFloat())
    }

    /**
     * Session variant of walking: the segment is added to the given session and labelled with the
     * exercise name instead of a fixed stream name.
     */
    private fun storeWalkingToSession(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries, session: Session) {
        val segmentIntegrator = WalkingSegmentIntegrator(context, timestamp)

        storeToSession(duration.toFloat(), exercise.name, segmentIntegrator, session)
    }

    override fun storeCycling(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries) {
        store(CyclingSegmentIntegrator(context, timestamp), "cycling", duration.toFloat())
    }

    private fun storeCyclingToSession(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries, session: Session) {
        storeToSession(duration.toFloat(), exercise.name, CyclingSegmentIntegrator(context, timestamp), session)
    }

    /**
     * A zero duration stores nothing. Otherwise one session ending now and starting duration
     * seconds earlier holds every exercise that can be mapped or that is walking or cycling; each
     * exercise is sent in its own insert request against that one session.
     */
    override fun storeWorkout(duration: Long, exercises: List<NamedExerciseWithSeries>) {
        if (duration == 0L) {
            return
        }

        // The filter runs first and its result is zipped with the mapped list, so both lists have
        // the same length and each mapped type stays paired with the exercise it came from.
        val filtered = exercises.filter { canBeStoredAsWorkoutOrOther(it) }
        val mapped = filtered
                .map { mapIncludingNonWorkout(it) }
                .zip(filtered)

        val timestamp = System.currentTimeMillis()

        val workoutActivityIntegrator = WorkoutActivityIntegrator(context, timestamp)
        val workoutActivitySegmentIntegrator = WorkoutActivitySegmentIntegrator(context, timestamp)

        val session = createWorkoutSession(duration, "Workout", timestamp)

        // Walking is checked before cycling, so a name that the resolver reports as both is stored
        // as walking; every other exercise goes through the workout integrators.
        for ((mappedExerciseType, exercise) in mapped) {
            val nameResolver = ExerciseNameResolver(exercise.name)

            when {
                nameResolver.isWalking() -> {
                    storeWalkingToSession(duration, timestamp, exercise, session)
                }
                nameResolver.isCycling() -> {
                    storeCyclingToSession(duration, timestamp, exercise, session)
                }
                else -> {
                    // The two workout integrators are shared across the loop, so the exercise type
                    // is set again before each store; createDataSet reads it synchronously inside
                    // that call, so each data set gets the type of its own exercise.
                    workoutActivityIntegrator.workoutExerciseType = mappedExerciseType
                    storeWorkoutExerciseToSession(
                            exercise,
                            duration,
                            workoutActivityIntegrator,
                            workoutActivitySegmentIntegrator,
                            session
                    )
                }
            }
        }
    }

    /**
     * Keeps an exercise when the mapper accepts it or its name resolves to walking or cycling.
     */
    private fun canBeStoredAsWorkoutOrOther(exercise: NamedExerciseWithSeries): Boolean {
        return canBeStoredAsWorkout(exercise) || isExerciseCycling(exercise) || isExerciseWalking(exercise)
    }

    /**
     * An empty string from the mapper means no match; the name resolver then supplies "cycling" or
     * "walking", and anything else stays empty. For example, an unmapped exercise whose name
     * resolves as cycling yields "cycling".
     */
    private fun mapIncludingNonWorkout(exercise: NamedExerciseWithSeries): String {
        var mapped = googleFitExerciseMapper.map(exercise)
        if (mapped == "") {
            mapped = when {
                isExerciseCycling(exercise) -> {
                    "cycling"
                }
                isExerciseWalking(exercise) -> {
                    "walking"
                }
                else -> {
                    ""
                }
            }
        }

        return mapped
    }

    /**
     * Stores one exercise in a session of its own, named after the exercise and ending at the
     * current time; if the mapper returns an empty type, the exercise field is left out of the
     * data point.
     */
    override fun storeWorkoutExercise(duration: Long, exercise: NamedExerciseWithSeries) {
        val mappedExerciseName = googleFitExerciseMapper.map(exercise)

        val timestamp = System.currentTimeMillis()
        val workoutActivityIntegrator = WorkoutActivityIntegrator(context, timestamp)
        workoutActivityIntegrator.workoutExerciseType = mappedExerciseName
        val workoutActivitySegmentIntegrator = WorkoutActivitySegmentIntegrator(context, timestamp)

        storeToSession(
                duration,
                timestamp,
                workoutActivityIntegrator,
                workoutActivitySegmentIntegrator,
                exercise
        )
    }

    /**
     * Builds the session for a single exercise and inserts that exercise's workout and segment
     * data sets into it.
     */
    private fun storeToSession(
            duration: Long,
            timestamp: Long,
            workoutActivityIntegrator: WorkoutActivityIntegrator,
            workoutActivitySegmentIntegrator: WorkoutActivitySegmentIntegrator,
            exercise: NamedExerciseWithSeries
    ) {
        val session = createWorkoutSession(
                duration,
                exercise.name,
                timestamp
        )

        storeWorkoutExerciseToSession(
                exercise,
                duration,
                workoutActivityIntegrator,
                workoutActivitySegmentIntegrator,
                session
        )
    }

    /**
     * The session always uses the weightlifting activity and a fresh random UUID as its
     * identifier, so repeated calls never share an identifier.
     */
    private fun createWorkoutSession(
            duration: Long,
            name: String,
            timestamp: Long
    ): Session {
        val builder = Session.Builder()
                .setName(name)
                .setIdentifier(UUID.randomUUID().toString())
                .setActivity(FitnessActivities.WEIGHTLIFTING)

        val session = with(builder) {
            // Duration is in seconds and timestamps are in milliseconds: duration 90 with
            // timestamp 1000000 gives a start time of 910000.
            val startTime = timestamp - duration * 1000
            setStartTime(startTime, TimeUnit.MILLISECONDS)
            setEndTime(timestamp, TimeUnit.MILLISECONDS)

            build()
        }
        return session
    }

    private fun storeWorkoutExerciseToSession(
            exercise: NamedExerciseWithSeries,
            duration: Long,
            workoutActivityIntegrator: WorkoutActivityIntegrator,
            workoutActivitySegmentIntegrator: WorkoutActivitySegmentIntegrator,
            session: Session
    ) {
        // Repetition-type exercises report the total reps from their logged series, and all others
        // report the duration; the same value goes to both integrators.
        val value = if (isRepetitionType(exercise)) {
            exercise.loggedSeries.countReps().toFloat()
        } else {
            duration.toFloat()
        }

        storeToSession(value, exercise.name, listOf(workoutActivityIntegrator, workoutActivitySegmentIntegrator), session)
    }

    // exercise types 0 and 1 are counted in repetitions
    private fun isRepetitionType(exercise: NamedExerciseWithSeries) =
        exercise.type == 0 ||
                exercise.type == 1

    /**
     * Puts one data set per integrator into a single insert request, so they succeed or fail
     * together. Listeners are attached once per integrator, so the one task logs its outcome once
     * for each data type.
     */
    private fun storeToSession(
            value: Float,
            name: String,
            integrators: List<DataTypeIntegrator>,
            session: Session
    ) {
        val requestBuilder = SessionInsertRequest.Builder().setSession(session)
        for (integrator in integrators) {
            requestBuilder.addDataSet(integrator.createDataSet(value, name))
        }
        val insertRequest = requestBuilder.build()

        val signInAccount = this.signInAccount
        // Requires a signed-in account: with none, the !! throws NullPointerException before any
        // request is sent.
        val response: Task<Void> = Fitness.getSessionsClient(context, signInAccount!!).insertSession(insertRequest)
        for (integrator in integrators) {
            applyStoringListeners(response, integrator)
        }
    }

    /**
     * Single-integrator form used for walking and cycling segments; it needs a signed-in account
     * for the same reason as the list form.
     */
    private fun storeToSession(
            value: Float,
            name: String,
            integrator: DataTypeIntegrator,
            session: Session
    ) {
        val insertRequest = SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(integrator.createDataSet(value, name))
                .build()

        val signInAccount = this.signInAccount
        val response: Task<Void> = Fitness.getSessionsClient(context, signInAccount!!).insertSession(insertRequest)
        applyStoringListeners(response, integrator)
    }

    /**
     * An exercise counts as a workout only when the mapper says it can map it; walking and cycling
     * are checked separately by name.
     */
    override fun canBeStoredAsWorkout(exercise: NamedExerciseWithSeries): Boolean {
        return googleFitExerciseMapper.canBeMapped(exercise)
    }

    override fun isExerciseWalking(exercise: NamedExerciseWithSeries): Boolean {
        return ExerciseNameResolver(exercise.name).isWalking()
    }

    override fun isExerciseCycling(exercise: NamedExerciseWithSeries): Boolean {
        return ExerciseNameResolver(exercise.name).isCycling()
    }

    /**
     * Read from GoogleSignIn on every access and never cached, so a sign-in or sign-out made
     * elsewhere shows up on the next call.
     */
    public override val signInAccount: GoogleSignInAccount?
        get() = GoogleSignIn.getLastSignedInAccount(context)

    /**
     * Unlike the session inserts, a missing account ends in an explicit RuntimeException thrown to
     * the caller, synchronously.
     */
    private fun store(integrator: DataTypeIntegrator, name: String, value: Float) {
        val signInAccount = this.signInAccount

        if (signInAccount == null) {
            throw RuntimeException("Not signed in!")
        } else {
            val response: Task<Void> = Fitness.getHistoryClient(context, signInAccount)
                    .insertData(integrator.createDataSet(value, name))

            applyStoringListeners(response, integrator)
        }
    }

    /**
     * The insert runs as fire-and-forget: the caller gets no result, and these listeners only log
     * success, failure with its message, and completion, using the integrator's data type name.
     */
    private fun applyStoringListeners(response: Task<Void>, integrator: DataTypeIntegrator) {
        val dataType = integrator.dataType.name

        response.addOnSuccessListener { Log.d(LOG_TAG, "Success inserting " + dataType) }
        response.addOnFailureListener { exception ->
            Log.d(LOG_TAG, "Failed to insert " + exception.localizedMessage + " of type " + dataType)
        }
        response.addOnCompleteListener { Log.d(LOG_TAG, "Completed inserting " + dataType) }
    }

    /**
     * Checks whether the device permissions in PERMISSIONS are already granted, without prompting.
     */
    private fun checkHasDevicePermissions(): Boolean {
        return PermissionsHandler.hasPermissionsAlready(PERMISSIONS, context)
    }

    /**
     * Extension on PermissionsHandler, so tryToObtain runs on the handler bound to the activity or
     * fragment; the same preset is passed both as the permissions to request and as the source of
     * the behaviour argument.
     */
    private fun PermissionsHandler.tryToObtainPermissions(onSuccess: IfGrantedThen, onFailure: IfNotGrantedThen) {
        val fitPermissions = PERMISSIONS
        tryToObtain(fitPermissions, fitPermissions.behavingAsUsual(), onSuccess, onFailure)
    }

    /**
     * Checks that the signed-in account holds every read and write scope in FITNESS_OPTIONS.
     */
    private fun checkHasGoogleSignInPermissions(signInAccount: GoogleSignInAccount?): Boolean {
        return GoogleSignIn.hasPermissions(signInAccount, FITNESS_OPTIONS)
    }

    /**
     * Reports a denied device permission as an AUTHORIZATION_FAILURE event; the stream is not
     * ended, so the subscriber decides when to stop.
     */
    private fun createOnFailure(emitter: ObservableEmitter<GoogleFitConnectionEvent>): IfNotGrantedThen {
        return IfNotGrantedThen {
            Log.d(LOG_TAG, "IfNotGranted")
            emitter.onNext(GoogleFitConnectionEvent.AUTHORIZATION_FAILURE)
        }
    }

    /**
     * Runs after device permissions are granted: if the Google account already holds the fitness
     * scopes the link is finished here, otherwise the Google consent flow is started from the
     * activity.
     */
    private fun createIntegrationSuccessCallback(
            activity: Activity,
            emitter: ObservableEmitter<GoogleFitConnectionEvent>
    ): IfGrantedThen {
        return IfGrantedThen {
            val checkHasPermissions = checkHasGoogleSignInPermissions(signInAccount)

            Log.d(LOG_TAG, "IfGrantedThen checkHasPermissions=${checkHasPermissions}")

            if (!checkHasPermissions) {
                requestPermissions(activity)
            } else {
                onGoogleFitConnected(emitter)
            }
        }
    }

    /**
     * Fragment form of the callback above, with the same order of checks.
     */
    private fun createIntegrationSuccessCallback(
            fragment: Fragment,
            emitter: ObservableEmitter<GoogleFitConnectionEvent>
    ): IfGrantedThen {
        return IfGrantedThen {
            val checkHasPermissions = checkHasGoogleSignInPermissions(signInAccount)

            Log.d(LOG_TAG, "IfGrantedThen checkHasPermissions=${checkHasPermissions}")

            if (!checkHasPermissions) {
                requestPermissions(fragment)
            } else {
                onGoogleFitConnected(emitter)
            }
        }
    }

    /**
     * Starts the Google sign-in consent for FITNESS_OPTIONS; the result returns to the activity
     * under GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION, not through the emitter.
     */
    private fun requestPermissions(activity: Activity) {
        Log.d(LOG_TAG, "Requesting permissions")
        GoogleSignIn.requestPermissions(
                activity,
                GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION,
                signInAccount,
                FITNESS_OPTIONS)
    }

    private fun requestPermissions(fragment: Fragment) {
        Log.d(LOG_TAG, "Requesting permissions")
        GoogleSignIn.requestPermissions(
                fragment,
                GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION,
                signInAccount,
                FITNESS_OPTIONS)
    }

    /**
     * The flag is stored before CONNECTED is emitted, so a subscriber that reacts by reading
     * isIntegrationEnabled already sees the preference as on.
     */
    private fun onGoogleFitConnected(emitter: ObservableEmitter<GoogleFitConnectionEvent>) {
        preferences.isGoogleFitIntegrationEnabled = true

        Log.d(LOG_TAG, "Google Fit connected")
        emitter.onNext(GoogleFitConnectionEvent.CONNECTED)

        TellalioEventBus.GoogleFit.enabled(context)
    }

    /**
     * Runs only after disableFit has succeeded; it clears the flag and posts the disabled event on
     * the app event bus.
     */
    private fun onGoogleFitDisconnected() {
        Log.d(LOG_TAG, "Google Fit disconnected successfully")
        preferences.isGoogleFitIntegrationEnabled = false

        TellalioEventBus.GoogleFit.disabled(context)
    }

    /**
     * Base for one kind of data point. A subclass fixes the data type and field and overrides
     * createDataPointBuilder to fill in the value and time. createDataSet then wraps the result as
     * the single point of a new data set.
     */
    abstract class DataTypeIntegrator(
            protected val context: Context,
            internal val dataType: DataType,
            protected val field: Field,
            additionalDataTypes: List<DataType> = emptyList()
    ) {
        private val dataTypes: List<DataType>

        init {
            val allDataTypes = mutableListOf(dataType)
            allDataTypes.addAll(additionalDataTypes)
            this.dataTypes = allDataTypes.toList()
        }

        /**
         * Each call builds a new raw data source and a data set that holds exactly one data point
         * built from the value.
         */
        fun createDataSet(value: Float, name: String): DataSet {
            val dataSource = buildDataSource(name).build()
            val dataSetBuilder = DataSet.builder(dataSource)

            with(createDataPointBuilder(dataSource, value)) {
                dataSetBuilder.add(build())
            }

            return dataSetBuilder.build()
        }

        /**
         * The stream name is the given name behind a fixed prefix, and the source is tied to this
         * app and the local device.
         */
        protected open fun buildDataSource(name: String): DataSource.Builder {
            return DataSource.Builder()
                    .setAppPackageName(context)
                    .setDataType(dataType)
                    .setDevice(Device.getLocalDevice(context))
                    .setType(DataSource.TYPE_RAW)
                    .setStreamName("GB " + name)
        }

        /**
         * Returns an empty builder for the source; the value is ignored here and each subclass
         * sets its own fields and times.
         */
        protected open fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return DataPoint.builder(dataSource)
        }
    }

    /**
     * Heart rate as one instantaneous point: the value goes into the BPM field at the given
     * timestamp.
     */
    private class PulseIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return with(super.createDataPointBuilder(dataSource, value)) {
                // The inner block's last call returns the builder, and that builder becomes the
                // result of both with calls.
                with(this, {
                    setField(field, value.toFloat())
                    setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                })
            }
        }
    }

    /**
     * Weight as one instantaneous point at the given timestamp, with the value in the weight
     * field.
     */
    private class WeightIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return with(super.createDataPointBuilder(dataSource, value)) {
                with(this, {
                    setField(field, value.toFloat())
                    setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                })
            }
        }
    }

    /**
     * Calories carry both a timestamp and a 10-second interval ending at it; with a timestamp of
     * 60000 the interval runs from 50000 to 60000.
     */
    private class CaloriesIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return with(super.createDataPointBuilder(dataSource, value)) {
                with(this, {
                    setField(field, value.toFloat())
                    // The qualified reference reads this integrator's timestamp inside the builder
                    // scope.
                    setTimestamp(this@CaloriesIntegrator.timestamp, TimeUnit.MILLISECONDS)
                    setTimeInterval(timestamp - 10_000, timestamp, TimeUnit.MILLISECONDS)
                })
            }
        }
    }

    /**
     * Workout exercise data: the value is written into the repetitions field, and the exercise
     * field is added only when a type has been set.
     */
    private class WorkoutActivityIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_WORKOUT_EXERCISE, Field.FIELD_REPETITIONS, listOf()) {
        /**
         * Set by the caller before createDataSet; it stays empty for exercises the mapper could
         * not name.
         */
        var workoutExerciseType = ""

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return with(super.createDataPointBuilder(dataSource, value)) {
                with(this, {
                    setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                    setField(field, value.toFloat())

                    if (workoutExerciseType != "") {
                        setField(Field.FIELD_EXERCISE, workoutExerciseType)
                    }
                    // Returned explicitly because the if statement would otherwise be the block's
                    // last expression, and with no builder returned the override would not
                    // compile.
                    this
                })
            }
        }
    }

    /**
     * Activity segment marked as weightlifting at the timestamp; the value passed in is not
     * written to the point.
     */
    private class WorkoutActivitySegmentIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_REPETITIONS) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return with(super.createDataPointBuilder(dataSource, value)) {
                with(this, {
                    setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                    setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.WEIGHTLIFTING)
                })
            }
        }
    }

    /**
     * Walking segment whose value is a duration in seconds; value 1800 with timestamp T gives the
     * interval T−1800000 to T in milliseconds.
     */
    private class WalkingSegmentIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_DURATION) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return with(super.createDataPointBuilder(dataSource, value)) {
                with(this, {
                    setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                    setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.WALKING)
                    setTimeInterval(timestamp - value.toLong() * 1000, timestamp, TimeUnit.MILLISECONDS)
                })
            }
        }
    }

    /**
     * Cycling segment built like the walking one, but with the biking activity; value 60 covers
     * the last 60000 ms before the timestamp.
     */
    private class CyclingSegmentIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_DURATION) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return with(super.createDataPointBuilder(dataSource, value)) {
                with(this, {
                    setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                    setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.BIKING)
                    setTimeInterval(timestamp - value.toLong() * 1000, timestamp, TimeUnit.MILLISECONDS)
                })
            }
        }
    }

    companion object {
        /**
         * Data types the app asks Google Fit to access; each one is added below with both read and
         * write access.
         */
        val INTEGRATED_TYPES = listOf(
                DataType.TYPE_HEART_RATE_BPM,
                DataType.TYPE_CALORIES_EXPENDED,
                DataType.AGGREGATE_HEART_RATE_SUMMARY,
                DataType.TYPE_WEIGHT,
                DataType.TYPE_WORKOUT_EXERCISE,
                DataType.TYPE_CYCLING_WHEEL_RPM,
                DataType.AGGREGATE_ACTIVITY_SUMMARY,
                DataType.TYPE_STEP_COUNT_CUMULATIVE
        )

        /**
         * Adds every integrated type twice, once for write and once for read, so the options hold
         * sixteen requests for the eight types.
         */
        private fun createFitnessOptions(): FitnessOptions {
            return with(FitnessOptions.builder()) {
                for (integratedType in INTEGRATED_TYPES) {
                    addDataType(integratedType, FitnessOptions.ACCESS_WRITE)
                    addDataType(integratedType, FitnessOptions.ACCESS_READ)
                }
                build()
            }
        }

        /**
         * Must stay below INTEGRATED_TYPES: companion properties are initialized in order, and
         * building the options earlier would read the list before it is set.
         */
        val FITNESS_OPTIONS = GoogleFitServiceImpl.createFitnessOptions()

        @JvmStatic
        val LOG_TAG = "GoogleFitServiceImpl"

        /* Request code to use when launching the resolution activity */
        val GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION = 1
        /**
         * The one device-permission preset used both for checking grants and for asking for them.
         */
        private val PERMISSIONS = Permissions.Preset.FIT_DATA
    }
}
