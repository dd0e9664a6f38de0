/*
 * Drives the exercise detail screen. onViewReady builds an ExerciseState from the context's assets
 * and subscribes to its initialization Completable, which loads the exercise by exerciseId and
 * sends equipment, muscles, description, the name and either step images or a plan video to the
 * view. Later user actions from the view are forwarded to that state object, which holds the
 * loaded exercise, so onViewReady must run before any of them. The presenter and its inner states
 * share the context, the view and one CompositeDisposable. detachView clears those subscriptions,
 * drops the context and swaps in ExerciseDetailContract.View.NULL.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseHistoryActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.DownloadFileUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.VideoUrlGenerateUseCaseImpl
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.tellalio.android.argus.workouts.workout_details.model.Params
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.io.File

/**
 * The default dataSource argument dereferences context with !!, so a null context is only allowed
 * when a dataSource is passed in explicitly.
 */
class ExerciseDetailPresenter(
    private var context: Context?,
    internal var view: ExerciseDetailContract.View,
    var exerciseId: Long,
     val dataSource: ExercisesDataSource = ExercisesDataSourceImpl(context!!.getAssets())
) : ExerciseDetailContract.Presenter {
    /**
     * Scratch list for the favorite analytics event; onChangeFavoriteStatus clears and refills it
     * on every toggle, so it holds at most the current primary category.
     */
    private val muscleArray: ArrayList<String> = ArrayList()
    /**
     * Assigned only in initState; any forwarding method called before onViewReady throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var state: State
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    /**
     * Holds the initialization subscription and any video download started from it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Clearing disposes pending work. After this, context is null, so later calls that use
     * context!! throw NullPointerException.
     */
    override fun detachView() {
        disposables.clear()
        context = null
        view = ExerciseDetailContract.View.NULL
    }

    /**
     * The loading indicator is hidden on both success and error, and errors are only logged. No
     * scheduler is applied here, so the fromCallable body runs on the thread that subscribes.
     */
    override fun onViewReady() {
        initState()
        view.showLoading()
        disposables.add(
            state.initializeExerciseDetail()
                .subscribe({ view.hideLoading() }
                ) { throwable ->
                    view.hideLoading()
                    Log.e(LOG_TAG, throwable)
                })
    }

    /**
     * Each call creates a fresh state and discards any previously loaded exercise.
     */
    private fun initState() {
        val assets: AssetManager = context!!.getAssets()
        state = ExerciseState(assets)
    }

    /**
     * Builds two entries, add-to-workout and exercise history, with third arguments 0 and 2. It
     * needs a non-null context.
     */
    internal fun createMenuOptions(exercise: ExerciseAccess): List<MenuOptionListItem> {
        val nonNullContext: Context = context!!
        val favoriteTitle: String =
            if (exercise.isFavourite) nonNullContext.getString(R.string.remove_from_favorite_item_title)
            else nonNullContext.getString(R.string.add_to_favorite_item_title)
        val addToCustomTitle: String = nonNullContext.getString(R.string.add_to_workout_item_title)
        val addToCustomIcon: Int = R.drawable.add_to_workout
        val exerciseHistoryTitle: String = nonNullContext.getString(R.string.exercise_history_item_title)
        val exerciseHistoryIcon: Int = R.drawable.exercise_history
        return arrayListOf(
            MenuOptionListItem(addToCustomTitle, addToCustomIcon, 0),
            MenuOptionListItem(
                exerciseHistoryTitle,
                exerciseHistoryIcon,
                2
            )
        )
    }

    private fun loadEquipmentArray(equipments: List<Equipment>) {
        view.loadEquipmentArray(Common.loadEquipmentArray(equipments))
    }

    /**
     * Makes one step per description line, numbered from 0, with the image letter advancing per
     * line. For example, name "squat" with three lines gives squat-a.jpg, squat-b.jpg and
     * squat-c.jpg for steps 0, 1 and 2. An empty list still yields one step numbered 1 with an
     * empty description and image "-a".
     */
    private fun getStepsDetails(exerciseDesc: List<String>, exerciseName: String): ArrayList<DataExerciseStep> {
        val retVal: ArrayList<DataExerciseStep> = ArrayList<DataExerciseStep>()
        // 97 is 'a'; step images are suffixed -a, -b, -c, ...
        var stepCount = 97
        if (!exerciseDesc.isEmpty()) {
            for (i in exerciseDesc.indices) {
                val item: DataExerciseStep = DataExerciseStep()
                item.step = i
                item.description = exerciseDesc[i]
                item.imageName = exerciseName + "-" + ASCIIToChar(stepCount++) + ".jpg"
                retVal.add(item)
            }
        } else {
            val item: DataExerciseStep = DataExerciseStep()
            item.step = 1
            item.description = ""
            item.imageName = exerciseName + "-" + "a" + ".jpg"
            retVal.add(item)
        }
        return retVal
    }

    /**
     * Only opens the workout picker; the actual insertion happens when the view later calls
     * addExerciseToWorkout with the chosen workout.
     */
    override fun onAddToWorkoutClick() {
        view.showCustomWorkouts()
    }

    override fun onExerciseHistoryClick() {
        state.onExerciseHistoryClick()
    }

    override fun onChangeFavoriteStatus() {
        state.onChangeFavoriteStatus()
    }

    override fun onLogExercise() {
        state.onLogExercise()
    }

    override fun onAddExercise() {
        state.onAddExercise()
    }

    override fun addExerciseToWorkout(workout: WorkoutDetailsDataModel) {
        state.addExerciseToWorkout(workout)
    }

    /**
     * Converts a character code to its Char, e.g. 98 becomes 'b'.
     */
    private fun ASCIIToChar(ascii: Int): Char {
        return ascii.toChar()
    }

    /**
     * Base for screen states. The shared actions here depend only on createMappedExercise, so
     * subclasses supply loading, favorite toggling, logging and mapping.
     */
    abstract inner class State {
        abstract fun initializeExerciseDetail(): Completable
        abstract fun onChangeFavoriteStatus()
        abstract fun onLogExercise()
        /**
         * Passes exerciseId under the "exercise_id" extra. context!! throws if the view has been
         * detached.
         */
        fun onExerciseHistoryClick() {
            val intent: Intent = Intent(context, ExerciseHistoryActivity::class.java)
            intent.putExtra("exercise_id", exerciseId)
            context!!.startActivity(intent)
        }

        /**
         * Does nothing while no exercise is loaded. Otherwise it publishes a one-element selection
         * and closes the screen.
         */
        fun onAddExercise() {
            val exercise = createMappedExercise()
            if (exercise != null) {
                CustomWorkoutLoggerObserver.exercisesSelected(listOf(exercise))
                view.finish()
            }

        }

        abstract fun createMappedExercise(): LoggedExerciseAccess?
        fun addExerciseToWorkout(workout: WorkoutDetailsDataModel) {
            val mappedExercise = createMappedExercise() ?: return
            val workoutExercisesList: MutableList<WorkoutExercisesDataModel> = ArrayList()
            val workoutExercises = workout.workoutExercises
            if (workoutExercises != null) {
                for (workoutExercise in workoutExercises) {
                    workoutExercisesList.add(workoutExercise)
                }
            }
            val newInstance = WorkoutExercisesDataModel()
            newInstance.workoutUUID = workout.workoutUUID
            val isCusExercise = mappedExercise.isCustom
            newInstance.exerciseType =
                if (isCusExercise) "custom_exercise" else "builtin_exercise"
            newInstance.exerciseId = mappedExercise.id
            // The zero-based position as text: a workout that already has 3 exercises gets
            // sortOrder "3".
            newInstance.sortOrder = workoutExercisesList.size.toString() + ""
            newInstance.exerciseRemoteId = mappedExercise.exercise_remoteid
            newInstance.minCompatibleVersion = 1
            newInstance.version = 1
            newInstance.type = "workout_exercises"
            // Each logged series becomes one Params. Duration, rest or reps that are null are left
            // at whatever Params sets by default.
            val series = mappedExercise.loggedSeries
            val paramsList: ArrayList<Params> = ArrayList<Params>()
            for (loggedSerie in series) {
                val param = Params()
                param.type = "params"
                val duration = loggedSerie.duration
                if (duration != null) {
                    param.duration = duration.toInt()
                }
                val rest = loggedSerie.rest
                if (rest != null) {
                    param.rest = rest.toLong()
                }
                val reps = loggedSerie.reps
                if (reps != null) {
                    param.reps = reps.toInt()
                }
                paramsList.add(param)
            }
            newInstance.params = paramsList
            workoutExercisesList.add(newInstance)
            workout.workoutExercises = workoutExercisesList
            val repository = CustomWorkoutsRepositoryImpl()
            val updatedWorkout = repository.editWorkout(workout)
            // The local edit is saved either way; only the upload needs a default session.
            if (SessionController.getDefaultSession() != null) {
                UploadCustomWorkoutTask.start(updatedWorkout.localId, true)
            }
            TellalioEventBus.customWorkoutsUpdated(context!!)
        }
    }

    /**
     * Holds the exercise loaded from its own asset-backed data source; it stays null until
     * initializeExerciseDetail runs.
     */
    inner class ExerciseState(assets: AssetManager) : State() {
        private val dataSource: ExercisesDataSource = ExercisesDataSourceImpl(assets)
        internal var exercise: Exercise? = null
        override fun createMappedExercise(): LoggedExerciseAccess? {
            return if (exercise != null) mapper.mapToLogged(exercise!!) else null
        }

        /**
         * Nothing runs until subscription. A missing id makes selectById's !! throw inside the
         * callable, which the Completable delivers as the error handled in onViewReady. The menu
         * listener is registered before the view is filled.
         */
        override fun initializeExerciseDetail(): Completable {
            return Completable.fromCallable {
                exercise = dataSource.selectById(exerciseId)!!
                view.setMenuClickListener {
                    if (exercise != null) {
                        val menuOptions: List<MenuOptionListItem> = createMenuOptions(exercise!!)
                        view.showBottomSheetMenu(menuOptions)
                    }
                }
                loadEquipmentArray(exercise!!.selectEquipmentCategories())
                findMuscleArray(exercise!!.selectOtherMuscles())
                view.loadDescriptionAdapter(exercise!!.descriptionAsList()!!)
                // Regular exercises show the name and lettered step images. Plan video exercises
                // show no steps, the display name, no log button and a transparent action bar, and
                // then load a video.
                if (!exercise!!.isPlanVideoExercise()) {
                    view.showExerciseName(exercise!!.name)
                    val steps: ArrayList<DataExerciseStep> =
                        getStepsDetails(exercise!!.descriptionAsList()!!, exercise!!.name)
                    view.showStepsDetails(steps, exercise!!.isOldVideo)
                } else {
                    view.showStepsDetails(ArrayList<DataExerciseStep>(), false)
                    view.showExerciseName(exercise!!.displayName)
                    view.hideLogButton()
                    view.makeActionBarTransparent()
                    val repo: WorkoutVideoRepositoryImpl = WorkoutVideoRepositoryImpl()
                    val downloadFileUseCaseImpl: DownloadFileUseCaseImpl = DownloadFileUseCaseImpl()
                    val videoUrlGenerateUseCaseImpl: VideoUrlGenerateUseCaseImpl =
                        VideoUrlGenerateUseCaseImpl()
                    val file: File? = repo.getFileForExercise(exercise!!.name)
                    val url: String = videoUrlGenerateUseCaseImpl.generateUrl(exercise!!)
                    // There are three outcomes: a local file is played directly, a missing file is
                    // downloaded first, and a null file means no video is shown.
                    if (file != null && file.exists()) {
                        view.loadPlanExerciseVideo(file.getAbsolutePath())
                    } else if (file != null && !file.exists()) {
                        // The download runs through SchedulersHelper.ioSingle and is added to
                        // disposables, so detachView disposes it. On success the file is looked up
                        // again by name before playing.
                        disposables.add(Single.fromCallable {
                            downloadFileUseCaseImpl.downloadFile(
                                url,
                                file
                            )
                        }
                            .compose(SchedulersHelper.ioSingle())
                            .subscribe(
                                {
                                    val savedFile: File? =
                                        repo.getFileForExercise(exercise!!.name)
                                    if (savedFile != null) {
                                        view.loadPlanExerciseVideo(savedFile.getAbsolutePath())
                                    }
                                }, { throwable ->
                                    Log.e(
                                        throwable.message
                                    )
                                }))
                    }
                }
            }
        }

        /**
         * The loaded exercise is passed along with the other muscles; it may be null if this runs
         * before loading.
         */
        private fun findMuscleArray(otherMuscles: List<Muscle>) {
            view.displayMusclesList(
                Common.findMuscleArray(otherMuscles, exercise)
            )
        }

        /**
         * Flips the flag, persists it, updates the view and broadcasts the change while attached.
         * It then logs an analytics event with the name, equipment, a category list of zero or one
         * entries, and the primary muscle, or "" when that is null.
         */
        override fun onChangeFavoriteStatus() {
            if (exercise == null) {
                return
            }
            exercise?.isFavourite = !exercise!!.isFavourite
            dataSource.update(exercise!!)
            view.displayFavoriteStatus(exercise!!.isFavourite)
            if (context != null) {
                TellalioEventBus.exerciseUpdated(context!!)
            }
            val equipments: List<Equipment> =
                exercise!!.selectEquipmentCategories()
            val exerciseCategory: String? = exercise!!.primaryCategory
            muscleArray.clear()
            if (exerciseCategory != null) {
                muscleArray.add(exerciseCategory)
            }
            val exerciseType: String = exercise!!.primaryMuscle ?: ""
            CleverTapEventsLogger().logAddExerciseToFavEvent(
                "Add Exercise to Favorite",
                exercise!!.name,
                Common.loadEquipmentArray(equipments),
                muscleArray,
                exerciseType
            )
        }

        /**
         * Ignored while no exercise is loaded. Otherwise it emits the exercise to the logger
         * subject, records a start event with source "Library", and closes the screen.
         */
        override fun onLogExercise() {
            if (exercise != null) {
                WorkoutLoggerObserver.exerciseLoggedSubject.onNext(exercise!!)
                CleverTapEventsLogger().logWorkoutStartEvent(
                    "Workout - Start",
                    "Library",
                    "",
                    "",
                    ""
                )
                view.finish()
            }
        }
    }

    override fun onExerciseGraphClick() {
    }

    companion object {
        /**
         * Tag used when onViewReady logs an initialization error.
         */
        val LOG_TAG: String = ExerciseDetailPresenter::class.java.getName()
        const val FILEPATH = "https://static.images.example/fb_app_images/fitness_img_v5.0/"
    }
}
