/*
 * Builds the workout-logger screen's exercise list from preloaded exercises and from exercises
 * picked elsewhere. onViewReady starts a user-profile lookup, and onRetrieved then sets up the
 * adapter, converts preloaded weights to the user's units, adds the preloaded exercises and
 * subscribes to three observer subjects. Every exercise, whatever its source, goes through
 * setupPreviousSets. That method fetches the newest logged sets for the exercise ids, pads the
 * series to match them, maps the results to screen rows and hands the view only rows it does not
 * already contain. detachView cancels all pending work held in disposables and swaps the view for
 * the NULL view.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.LoggedWorkoutDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.disposables.CompositeDisposable

class WorkoutLoggerPresenter(
    private var view: WorkoutLoggerContract.View
) : WorkoutLoggerContract.Presenter, UserProfileRetriever.UserRetrieveListener {
    /**
     * Created in onViewReady, so it must not be touched before that call.
     */
    private lateinit var retriever: UserProfileRetriever
    /**
     * Holds the subject subscriptions and every pending previous-sets query, so one clear in
     * detachView cancels them all.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays null until onRetrieved assigns it, which happens before the custom-workout
     * subscription that reads it.
     */
    private var exerciseSource: ExercisesDataSource? = null
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private val customExerciseDAO = CustomDBExerciseDAO.Default()
    private val loggedWorkoutDataSource = LoggedWorkoutDataSource.Default()

    /**
     * Registers this presenter as listener before asking for the profile, so the result is
     * delivered to onRetrieved.
     */
    override fun onViewReady() {
        retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        retriever.retrieveFromProfileRepository()
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // After detachView the view is the NULL view, so a late profile result sets nothing up and
        // subscribes to nothing.
        if (view === WorkoutLoggerContract.View.NULL) return
        view!!.setupAdapter(userProfile)
        // Runs before the preloaded exercises are added, so their weights are already in the
        // user's units when the rows are built.
        convertPreloadedExercisesUnits(userProfile.unitsOrDefault)
        addWorkoutLoggedExercises(view.preloadedExercises)
        exerciseSource = ExercisesDataSourceImpl(AppContextProvider
            .getContext()
            .assets)
        disposables.add(WorkoutLoggerObserver.customExerciseLoggedSubject
            .subscribe({ customEx ->
                addCustomExercise(customEx)
            }, logOnError)
        )
        disposables.add(WorkoutLoggerObserver.exerciseLoggedSubject
            .subscribe({ exercise ->
                addExercise(exercise)
            }, logOnError)
        )
        // Each emission is a list of picked exercises. The toast is chosen before any of them is
        // added. Each entry is then resolved by id: built-in ones from exerciseSource, custom ones
        // from the DAO and unmapped. Each entry goes through the add path on its own.
        disposables.add(CustomWorkoutLoggerObserver.exerciseLoggedSubject
            .subscribe({ exercises ->
                showExercisesAddedToast(exercises)
                for (access in exercises) {
                    if (!access.isCustom) {
                        val exercise = exerciseSource
                            ?.selectById(access.id.toLong())
                        addExercise(exercise!!)
                    } else {
                        val d = CustomExercisesMapper.Default()
                        val exercise = customExerciseDAO
                            .selectById(access.id.toLong())
                        addCustomExercise(d.unmap(exercise!!))
                    }
                }
            }, logOnError)
        )
    }

    private fun showExercisesAddedToast(exercises: List<LoggedExerciseAccess>) {
        val message = createExercisesAddedToastMessage(exercises)
        view!!.makeToast(message)
    }

    /**
     * Picks a message by count and by what the view already holds. For example, with 3 exercises
     * of which 2 are present, not all are contained, so new_exercises_were_added is used. An empty
     * list takes the else branch, and all returns true on it, so it gives
     * add_new_sets_to_exercises_in_workout.
     */
    private fun createExercisesAddedToastMessage(exercises: List<LoggedExerciseAccess>): String {
        val messageRes: Int
        messageRes = if (exercises.size == 1) {
            if (containsExercise(exercises[0])) {
                R.string.workout_alread_contains_this_exercise
            } else {
                R.string.new_exercise_added
            }
        } else {
            if (exercises.all { containsExercise(it) }) {
                R.string.add_new_sets_to_exercises_in_workout
            } else {
                R.string.new_exercises_were_added
            }
        }
        return AppContextProvider.getContext().getString(messageRes)
    }

    private fun convertPreloadedExercisesUnits(unitsOrDefault: UnitsType) {
        val formatter = WeightFormatter(unitsOrDefault)
        for (preloadedExercise in view.preloadedExercises) {
            for (loggedSeries in preloadedExercise.loggedSeries) {
                loggedSeries.weight?.let { loggedSeries.weight = formatter.formatJustNumber(it).toDouble() }
            }
        }
    }

    private fun addCustomExercise(customEx: CustomExercise) {
        setupPreviousSets(listOf(mapper.mapToLogged(customEx)))
    }

    override fun addExercise(exercise: LoggedExerciseAccess) {
        setupPreviousSets(listOf(exercise))
    }

    override fun addExercise(exercise: Exercise) {
        setupPreviousSets(listOf(mapper.mapToLogged(exercise)))
    }

    private fun addWorkoutLoggedExercises(exercises: List<LoggedExerciseAccess>) {
        setupPreviousSets(exercises)
    }

    /**
     * On success, the exercises are padded and then mapped with their previous sets. On error, the
     * failure is logged and the exercises are mapped without previous sets, so they still appear.
     * The disposable is kept so that detachView can cancel a query that is still running.
     */
    private fun setupPreviousSets(exercises: List<LoggedExerciseAccess>) {
        val disposable = loggedWorkoutDataSource
            .getNewestLoggedSets(exercises.map { it.id })
            .compose(SchedulersHelper.computingSingle())
            .subscribe({ previousSets ->
                fillMissingSets(exercises, previousSets)
                addExercisesToAdapter(mapper.mapToWorkoutLoggerExercises(exercises, previousSets))
            }, {
                Log.e(
                    "WorkoutLoggerFragment",
                    "Error during getting sets",
                    it
                )
                addExercisesToAdapter(mapper.mapToWorkoutLoggerExercises(exercises))
            })
        disposables.add(disposable)
    }

    private fun fillMissingSets(
        exercises: List<LoggedExerciseAccess>,
        prevSets: List<LoggedSet>
    ) {
        // Pads an exercise with unlogged series so it matches its own previous set's logged series
        // count. Example: 2 series against a set with 5 logged series adds 3. Each exercise is
        // checked against the sets in prevSets logged for its id.
        for (exercise in exercises) {
            for (set in prevSets.filter { it.loggedExerciseId == exercise.id }) {
                val setSize = set.series.filter { it.isLog }.size
                // countSeries is read again for each matching set, so with several sets the
                // largest wins. For example, 2 series against sets with 4 and then 6 logged series
                // gets 2 added and then 2 more, ending at 6. Series added here have isLog false,
                // so they do not count as logged.
                if (setSize > exercise.countSeries()) {
                    val iterations = setSize - exercise.countSeries()
                    for (i in 0 until iterations) {
                        addSeriesTo(exercise)
                    }
                }
            }
        }
    }

    /**
     * Rows the view already contains are skipped, so adding a duplicate does nothing. A row with
     * no series gets one unlogged series. Otherwise turnOffLogForSeries is called before the row
     * is added.
     */
    private fun addExercisesToAdapter(exercises: List<WorkoutLoggerLoggedExercise>) {
        for (exercise in exercises) {
            if (!containsExercise(exercise.exercise)) {
                if (exercise.isSeriesEmpty()) {
                    addSeriesTo(exercise)
                } else {
                    exercise.turnOffLogForSeries()
                }
                view!!.addExercise(exercise)
            }
        }
    }

    private fun containsExercise(exercise: LoggedExerciseAccess): Boolean {
        return view!!.containsExercise(exercise)
    }

    private fun addSeriesTo(exercise: LoggedExerciseAccess) {
        exercise.addSeries(createSeries(exercise))
    }

    private fun addSeriesTo(exercise: WorkoutLoggerLoggedExercise) {
        exercise.addSeries(createSeries(exercise.exercise))
    }

    /**
     * The new series copies rest and reps from the exercise and leaves weight at the LoggedSeries
     * default.
     */
    private fun createSeries(exercise: LoggedExerciseAccess): LoggedSeries {
        val series = LoggedSeries()
        series.isLog = false
        series.rest = exercise.rest
        series.reps = exercise.reps
        return series
    }

    /**
     * Clearing leaves the CompositeDisposable usable. Later calls then reach the NULL view instead
     * of the detached screen.
     */
    override fun detachView() {
        disposables.clear()
        view = WorkoutLoggerContract.View.NULL
    }
}
