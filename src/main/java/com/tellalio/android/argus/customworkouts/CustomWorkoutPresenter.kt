/*
 * Drives a screen that creates, edits or previews a custom workout, keeping the workout model in
 * `workout` and the user's profile in `profile`. onViewReady must run first: it builds the
 * exercise readers, asks for the profile and listens for exercises logged elsewhere. Then one
 * setup method fills `workout`. Exercises are rendered only once both the workout and the profile
 * exist, by whichever of setup or onRetrieved runs second. Edits push signals into an optional
 * change subject that sets `hasChanges` for the exit check, and onSave validates before routing to
 * the edit or create path.
 */
package com.tellalio.android.argus.customworkouts

import android.content.Context
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepository
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.DeleteCustomWorkoutTask
import com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.ExerciseImageUrlGenerator
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.LoggedWorkoutDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject
import java.util.Locale
import java.util.UUID

class CustomWorkoutPresenter(
    private var view: CustomWorkoutContract.View,
    private var context: Context?
) : CustomWorkoutContract.Presenter, UserProfileRetriever.UserRetrieveListener {
    companion object{
        private const val LOG_TAG = "CustomWorkoutsPresenter"
    }

    /**
     * Holds every subscription this presenter makes, so that detachView can cancel them all at
     * once.
     */
    private val disposables = CompositeDisposable()
    private val loggedMapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private val exercisesMapper = CustomExercisesMapper.Default()
    /**
     * Shared by the legacy reader and by addImageUrl, which reads image URLs for custom exercises
     * from it.
     */
    private var customExercisesDao = CustomDBExerciseDAO.Default()
    /**
     * Both lateinit readers are assigned only in onViewReady, so mapExercises throws
     * UninitializedPropertyAccessException if it runs before that.
     */
    private lateinit var storage: ExercisesDataSource
    private lateinit var workoutReader: WorkoutReader
    private val repo: CustomWorkoutsRepository = CustomWorkoutsRepositoryImpl()
    private val retriever = UserProfileRetriever()

    /**
     * Assigned at once by setupForNewWorkout, or later on the subscribe callback of setupForEdit
     * or setupForPreview; onRetrieved checks isInitialized before touching it.
     */
    private lateinit var workout: WorkoutDetailsDataModel
    /**
     * Stays null until onRetrieved; while it is null the setup methods skip rendering the
     * exercises.
     */
    private var profile: UserProfile? = null
    /**
     * Null until startMonitoringChanges; the empty strings pushed into it are bare signals, and
     * the subscriber ignores the value.
     */
    private var changesSubject: Subject<String>? = null
    private lateinit var changesMonitorDisposable: Disposable
    /**
     * Set to true by any signal while monitoring is active, and never set back to false in this
     * class.
     */
    private var hasChanges: Boolean = false
    /**
     * Routes onSave to handleEditWorkout; `preview` makes onRetrieved load images instead of
     * showing editable exercises.
     */
    private var edit: Boolean = false
    private var preview: Boolean = false
    /**
     * The analytics lists that fetchExerciseDetail fills on the create path and that
     * storeLoggedWorkout sends to the event logger.
     */
    private var muscleArray: ArrayList<String> = arrayListOf()
    private var equipmentArray: ArrayList<String> = arrayListOf()
    private lateinit var cleverTapEventsHelper: CleverTapEventsLogger
    private val exercisesName = arrayListOf<String>()
    private val primaryMuscleIDS = arrayListOf<String>()
    private var exercise: Exercise? = null
    /**
     * Turns adapter items into workout exercises and back again; `loggedMapper` is the instance
     * handed to the reader.
     */
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private val loggedWorkoutDatasource: LoggedWorkoutDataSource = LoggedWorkoutDataSource.Default()

    override fun onViewReady() {
        // `context!!` throws if this runs after detachView has cleared the context.
        storage = ExercisesDataSourceImpl(context!!.assets)
        workoutReader = LegacyWorkoutReaderImpl(
            storage, customExercisesDao, exercisesMapper, loggedMapper
        )
        retriever.setRetrieveListener(this)
        // The result comes back through onRetrieved, which this presenter implements.
        retriever.retrieveFromProfileRepository()
        cleverTapEventsHelper = CleverTapEventsLogger()
        // For each list of newly logged exercises, any exercise with no series gets one empty
        // series. The list is then added to the adapter and counts as an unsaved change.
        disposables.add(CustomWorkoutLoggerObserver.exerciseLoggedSubject
            .subscribe({
                it.forEach {exercise->
                    if(exercise.isSeriesEmpty()){
                        exercise.addEmptySeries()
                    }
                }
                view.addExercisesToAdapter(mapper.mapToWorkoutLoggerExercises(it))
                view.exercisesChanged()
                changesSubject?.onNext("")
            }, { logOnError(it) }))
    }

    /**
     * Compares before assigning, so only a real change signals; the name is stored either way.
     */
    override fun onNameChanged(name: String) {
        if (workout.workoutName != name) {
            changesSubject?.onNext("")
        }
        workout.workoutName = name
    }

    override fun onDescriptionChanged(description: String) {
        if (workout.workoutDescription != description) {
            changesSubject?.onNext("")
        }
        workout.workoutDescription = description
    }

    /**
     * A new workout gets a random UUID and minCompatibleVersion 1, so mapExercises reads it with
     * readExercises instead of the legacy path.
     */
    override fun setupForNewWorkout() {
        workout = WorkoutDetailsDataModel()
        workout.workoutUUID = UUID.randomUUID().toString()
        workout.minCompatibleVersion = 1
        // If the profile has not arrived yet, onRetrieved renders the exercises later.
        this.profile?.run { view.showExercises(mapExercises(workout), this) }
    }

    override fun setupForEdit(workoutId: Long) {
        // Set before the load finishes, so a save made at any time afterwards goes through the
        // edit path.
        edit = true
        // The load runs through ioSingle; a missing id throws inside the callable, so the error
        // branch closes the screen.
        disposables.add(Single.fromCallable {
            return@fromCallable repo.getWorkoutById(workoutId) ?: throw RuntimeException(
                "Missing workout with id: " + workoutId
            )
        }.compose(SchedulersHelper.ioSingle())
            .subscribe({
                workout = it
                view.setWorkoutName(workout.workoutName)
                view.showWorkoutImage(workout.imageUrl)
                view.showWorkoutDescription(workout.workoutDescription, false)
                this.profile?.run {
                    view.showExercises(mapExercises(workout), this)
                }
                // The text watchers are attached only after the loaded name and description have
                // been set on the view.
                view.setupTextWatchers()
            }, {
                it.printStackTrace()
                view.finish()
            }))
    }

    override fun onExitRequested() {
        if (hasChanges) {
            view.showExitConfirmation()
        } else {
            view.finish()
        }
    }

    /**
     * Same load as setupForEdit, but the description is shown with `true`, images are resolved
     * before display, and the view is made read-only.
     */
    override fun setupForPreview(workoutId: Long) {
        preview = true
        disposables.add(Single.fromCallable {
            return@fromCallable repo.getWorkoutById(workoutId) ?: throw RuntimeException(
                "Missing workout with id: " + workoutId
            )
        }.compose(SchedulersHelper.ioSingle())
            .subscribe({
                workout = it
                view.setWorkoutName(workout.workoutName)
                view.showWorkoutImage(workout.imageUrl)
                view.showWorkoutDescription(workout.workoutDescription, true)
                this.profile?.run { getExerciseImages(mapExercises(workout).toMutableList(), this) }
                view.setReadonly(true)
            }, {
                Log.e(LOG_TAG, it)
                view.finish()
            }))
    }

    /**
     * A null or empty URL hides the clear button.
     */
    override fun onImageChanged(imgUrl: String?) {
        workout.workoutImageUrl = imgUrl
        view.setImageClearVisible(!TextUtils.isEmpty(imgUrl))
        view.showWorkoutImage(imgUrl)
        changesSubject?.onNext("")
    }

    private fun mapExercises(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess> {
        // A null minCompatibleVersion, or one below 1, selects the legacy reader. For example, 0
        // goes to readLegacyWorkoutExercise, while 1 or 2 go to readExercises.
        return if (workout.minCompatibleVersion != null && workout.minCompatibleVersion!! >= 1) {
            workoutReader.readExercises(workout)
        } else {
            Log.d(LOG_TAG, "Its a legacy workout!")
            workoutReader.readLegacyWorkoutExercise(workout)
        }
    }

    override fun onSave() {
        // The name is checked first and then the exercises; only a workout that passes both
        // reaches onDataValidated.
        if (TextUtils.isEmpty(workout.workoutName)) {
            view.showEmptyNameMessage()
            return
        }

        if (view.adapterExercises.isEmpty()) {
            view.showMissingExercisesMessage()
            return
        }

        onDataValidated()
    }

    override fun startMonitoringChanges(changesSubject: Subject<String>) {
        this.changesSubject = changesSubject
        // The disposable is kept in a field so that stopMonitoringChanges can find it; calling
        // stop before start throws, because the field is lateinit.
        changesMonitorDisposable = changesSubject.subscribe({
            hasChanges = true
        }, { logOnError(it) })

        disposables.add(changesMonitorDisposable)
    }

    override fun stopMonitoringChanges() {
        // CompositeDisposable.remove also disposes the subscription, so later signals no longer
        // set `hasChanges`.
        disposables.remove(changesMonitorDisposable)
    }

    private fun onDataValidated() {
        if (edit) {
            handleEditWorkout()
        } else {
            handleCreateWorkout()
        }
    }

    private fun handleEditWorkout() {
        // Runs synchronously on the caller's thread. The saved model's localId is uploaded only
        // when a default session exists, and the screen closes either way.
        workout.workoutExercises = mapper.unmapExercises(view.adapterExercises, workout.workoutUUID)
        workout.minCompatibleVersion = 1
        repo.editWorkout(workout).run {
            if (SessionController.getDefaultSession() != null) UploadCustomWorkoutTask.start(
                this.localId, true
            )
            view.finish()
            TellalioEventBus.customWorkoutsUpdated(context!!)
        }
    }

    private fun handleCreateWorkout() {
        // Adapter items are cast to LoggedExercise, so any other item type throws
        // ClassCastException. The logged workout is stored first, and the custom workout record is
        // created only after that succeeds.
        workout.workoutExercises = mapper.unmapExercises(view.adapterExercises, workout.workoutUUID)
        fetchExerciseDetail(workout.workoutExercises as List<WorkoutExercisesDataModel>)
        val mappedExercises = view.adapterExercises.map { it as LoggedExercise }
        val loggedWorkout = LoggedWorkout()
        loggedWorkout.addSets(mappedExercises)
        storeLoggedWorkout(loggedWorkout)
    }

    private fun storeLoggedWorkout(loggedWorkout: LoggedWorkout) {
        // The application context is taken before the asynchronous work, because detachView may
        // clear `context` by the time the success callback runs.
        val appContext = context!!.applicationContext
        val disposable = loggedWorkoutDatasource.updateOrInsert(loggedWorkout)
            .compose(SchedulersHelper.computingCompletable())
            .subscribe({
                cleverTapEventsHelper.logCreateCustomWorkoutEvent(
                    "Create Custom Workout", exercisesName, equipmentArray,
                    muscleArray, primaryMuscleIDS
                )
                repo.createWorkout(workout).also {
                    if (SessionController.getDefaultSession() != null) UploadCustomWorkoutTask.start(
                        it
                    )
                    TellalioEventBus.customWorkoutsUpdated(appContext)
                    view.finish()
                }
            }, { Log.e(it) })
    }


    /**
     * Each exerciseId is parsed with toLong, which throws NumberFormatException on a non-numeric
     * id. Ids with no matching exercise are skipped, and a null primaryMuscle throws.
     */
    private fun fetchExerciseDetail(list: List<WorkoutExercisesDataModel>) {
        for (i in list.indices) {
            val storage = ExercisesDataSourceImpl(context!!.assets)
            exercise = storage.selectById(list[i].exerciseId.toLong())
            this.exercise?.run {
                val equipmentCategories = this.selectEquipmentCategories()
                // Reassigned on every pass, so after the loop it holds the categories of the last
                // exercise found; the other lists accumulate across all exercises.
                equipmentArray = Common.loadEquipmentArray(equipmentCategories)
                val muscles = this.selectOtherMuscles()
                muscles.indices.forEach {
                    val mucleName = muscles[it].value
                    // Only non-empty muscle names are kept, upper-cased with the default locale.
                    if (!mucleName.isNullOrEmpty()) muscleArray.add(mucleName.uppercase(Locale.getDefault()))
                }
                exercisesName.add(this.name)
                primaryMuscleIDS.add(this.primaryMuscle!!)
            }
        }
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // The profile is stored before the guard, so a setup call that runs later can render with
        // it.
        profile = userProfile

        if (!this::workout.isInitialized) {
            return
        }

        if (preview) {
            getExerciseImages(mapExercises(workout), userProfile)
        } else {
            view.showExercises(mapExercises(workout), userProfile)
        }
    }

    /**
     * Image URLs are resolved for all exercises on the IO scheduler, and the view gets the
     * finished list in one call.
     */
    private fun getExerciseImages(
        exercises: List<LoggedExerciseAccess>, userProfile: UserProfile
    ) {
        disposables.add(Observable.fromIterable(exercises).map { addImageUrl(it) }
            .toList()
            .compose(SchedulersHelper.ioSingle())
            .subscribe({
                view.showPreviewExercises(it, userProfile)
            }, { it.printStackTrace() }))
    }

    private fun addImageUrl(logged: LoggedExerciseAccess): LoggedExerciseAccess {
        // Custom exercises take their URL from the local DAO row found by remote id and are left
        // unchanged if there is no row. Others get a URL built from their name. The passed object
        // is changed in place and returned.
        if (logged.isCustom) {
            customExercisesDao.selectByRemoteId(logged.exercise_remoteid!!)?.run {
                logged.imgUrl = this.imgUrl
            }
        } else {
            logged.imgUrl = ExerciseImageUrlGenerator.buildImageUrl(logged.name)
        }
        return logged
    }

    override fun onNewExercise() {
        //open item picker in "Select" mode
        FitnessBuddyMainActivity.start(context!!, "Select")
    }

    override fun detachView() {
        // Late callbacks go to the NULL view, and any later method that uses `context!!` will
        // throw.
        view = CustomWorkoutContract.View.NULL
        context = null
        disposables.clear()
    }

    override fun onWorkoutIdRequested(): Long {
        // Throws if no setup method has assigned `workout` yet.
        return workout.localId
    }

    override fun onDeleteWorkout() {
        repo.deleteWorkout(workout)

        // The local delete always happens; the backend delete starts only for a positive
        // backendId.
        if (workout.backendId > 0) {
            DeleteCustomWorkoutTask.start(workout.backendId)
        }

        TellalioEventBus.customWorkoutsUpdated(context!!)
    }

    override fun onStartWorkout() {
        // Publishes a snapshot copy of the adapter list, not the live list.
        WorkoutLoggerObserver.mappedExerciseLoggedSubject.onNext(view.adapterExercises.toList())
    }

    override fun onExerciseRequested(exerciseId: String, custom: Boolean) {
        // Custom exercise ids are passed through as strings, while the others are parsed to Long.
        if (custom) {
            CustomExerciseActivity.startForPreview(context!!, exerciseId)
        } else {
            ExerciseDetailsActivity.start(context!!, exerciseId.toLong(), false, true)
        }
    }
}
