/*
 * Runs one screen that creates, edits or previews a user's custom exercise, keeping a single
 * CustomExercise in memory and pushing its state to the view. The three entry methods set a mode
 * and choose which controls are shown and editable; the field callbacks then change the held
 * exercise, flag changes and revalidate to enable the Create or Save button. Commit actions map
 * the exercise to its database record, write it through the DAO, start an upload or delete task
 * and finish the view. Preview mode also serves the options menu, favourites, logging and adding
 * the exercise to a custom workout.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.content.Context
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.DeleteCustomExerciseTask
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.UploadCustomExerciseTask
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

class CustomExercisePresenter(
        var view: CustomExerciseContract.View,
        val dao: CustomDBExerciseDAO = CustomDBExerciseDAO.Default()
) : CustomExerciseContract.Presenter {
    /**
     * Holds one of the MODE_ constants; only MODE_EDIT and MODE_CREATE affect button enabling, so
     * in preview validation changes no button.
     */
    private var mode: Int = 0
    /**
     * Set by every field callback and cleared after the edit form loads, so Save stays disabled
     * until the user changes something.
     */
    private var hasChanges: Boolean = false
    /**
     * Working copy that all actions read; replaced when an existing exercise is loaded for editing
     * or preview, otherwise a fresh default instance.
     */
    private var exercise: CustomExercise = CustomExercise()

    private val mapper: CustomExercisesMapper.Default = CustomExercisesMapper.Default()
    private val loggedMapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    /**
     * Read only when the preview is drawn, so it must be set before a preview call to choose
     * between the Log and Add buttons.
     */
    override var addExerciseToWorkout: Boolean = false

    companion object {
        private const val MODE_CREATE = 0
        private const val MODE_EDIT = 1
        private const val MODE_PREVIEW = 2
    }

    /**
     * Stamps whichever exercise is held at that moment, so a later edit or preview load replaces
     * the stamped instance.
     */
    override fun onViewReady() {
        exercise.timestamp = System.currentTimeMillis()
    }

    /**
     * Leaves the held exercise as it is and does not validate, so Create stays disabled until a
     * field callback runs validate.
     */
    override fun onNewExerciseRequested() {
        mode = MODE_CREATE
        with(view) {
            setExerciseName("")
            setDescription("")
            setParametersVisible(true)
            setCreateButtonVisible(true)
            setCreateButtonEnabled(false)
            setExerciseNameEditable(true)
            setDescriptionEnabled(true)
            setExerciseImagePickerEnabled(true)
            setMenuVisible(false)
            setLogButtonVisible(false)
            setSmallExerciseImageVisible(true)
            setBigExerciseImageVisible(false)
            setSaveButtonVisible(false)
        }
    }

    override fun onEditFormRequested(exerciseRemoteId: String) {
        mode = MODE_EDIT
        val exercise = getExercise(exerciseRemoteId)
        this.exercise = mapper.unmap(exercise)
        with(view) {
            setExerciseName(this@CustomExercisePresenter.exercise.name)
            setDescription(this@CustomExercisePresenter.exercise.description ?: "")
            setParametersVisible(true)
            setCreateButtonVisible(false)
            setSaveButtonVisible(true)
            setExerciseNameEditable(true)
            setDescriptionEnabled(true)
            setExerciseImagePickerEnabled(true)
            setMenuVisible(false)
            setLogButtonVisible(false)
            setSmallExerciseImageVisible(true)
            this@CustomExercisePresenter.exercise.imgUrl?.let { setSmallExerciseImage(it) }
            this@CustomExercisePresenter.exercise.params?.let { setParamSelected(it) }
            setBigExerciseImageVisible(false)
        }
        // Cleared after the view is filled; a fully valid loaded exercise then validates to true,
        // but Save gets true && false and stays disabled.
        hasChanges = false
        validate()
    }

    /**
     * Tries the id as a remote id, then as a numeric local id; a non-numeric string with no remote
     * match throws NumberFormatException from toLong before the RuntimeException is reached.
     */
    private fun getExercise(exerciseRemoteId: String): CustomDBExercise {
        return dao.selectByRemoteId(exerciseRemoteId)
                ?: dao.selectById(exerciseRemoteId.toLong())
                ?: throw RuntimeException("Not found exercise with id: " + exerciseRemoteId)
    }

    /**
     * Sets the mode here because the overload that takes an exercise leaves mode unchanged.
     */
    override fun onPreviewRequested(exerciseRemoteId: String) {
        mode = MODE_PREVIEW
        val exercise = getExercise(exerciseRemoteId)
        onPreviewRequested(mapper.unmap(exercise))
    }

    /**
     * Each field callback follows the same order: mark changes, store the value, then revalidate
     * so the action button reflects the new state.
     */
    override fun onNameEntered(name: String) {
        hasChanges = true
        exercise.name = name
        validate()
    }

    override fun onParamSelected(paramName: String) {
        hasChanges = true
        exercise.params = paramName
        validate()
    }

    override fun onDescriptionEntered(description: String) {
        hasChanges = true
        exercise.description = description
        validate()
    }

    override fun onImageChanged(url: String) {
        hasChanges = true
        exercise.imgUrl = url
        validate()
    }

    /**
     * A new remote id is assigned before the insert so the stored record and the upload task both
     * carry it; the button is disabled before the write.
     */
    override fun onCreateExercise() {
        exercise.remoteId = APIObjectUtils.generateNewRemoteId()
        view.setCreateButtonEnabled(false)
        dao.insertAll(listOf(mapExercise(exercise)))
        UploadCustomExerciseTask.start(exercise.remoteId())

        view.finish()
    }

    override fun onLogExercise() {
        // Publishes the held exercise to the logger subject and closes the screen; nothing is
        // written to the database here.
        WorkoutLoggerObserver.customExerciseLoggedSubject.onNext(exercise)
        view.finish()
    }


    override fun onEditExercise() {
        // Updates the existing row, starts an upload with the flag set to true and broadcasts the
        // change before closing.
        dao.update(mapExercise(exercise))
        UploadCustomExerciseTask.start(exercise.remoteId(), true)
        TellalioEventBus.exerciseUpdated(AppContextProvider.getContext())

        view.finish()
    }

    private fun mapExercise(exercise: CustomExercise): CustomDBExercise = mapper.map(exercise)

    /**
     * Configures a read-only view: parameters, editing and Create/Save are hidden, the big image
     * replaces the small one and the description row shows only when text exists.
     */
    override fun onPreviewRequested(exercise: CustomExercise) {
        this.exercise = exercise
        with(view) {
            setExerciseName(this@CustomExercisePresenter.exercise.name)
            setDescription(this@CustomExercisePresenter.exercise.description ?: "")
            setParametersVisible(false)
            setCreateButtonVisible(false)
            setCreateButtonEnabled(false)
            setSaveButtonVisible(false)
            setExerciseNameEditable(false)
            setDescriptionEnabled(false)
            setExerciseImagePickerEnabled(false)
            enableMenu()
            setSmallExerciseImageVisible(false)
            setBigExerciseImageVisible(true)
            setLogButtonVisible(!addExerciseToWorkout)
            setAddButtonVisible(addExerciseToWorkout)
            exercise.imgUrl?.let { setBigExerciseImage(it) }
            setDescriptionVisible(!TextUtils.isEmpty(this@CustomExercisePresenter.exercise.description))
            setMenuVisible(true)
        }
    }

    /**
     * Reloads by remote id from the DAO, so edits saved elsewhere replace the held copy and the
     * preview is redrawn.
     */
    override fun onRefreshRequested() {
        onPreviewRequested(exercise.remoteId())
    }

    /**
     * Valid needs a non-empty name and non-null, non-empty params; for example name "Squat" with
     * params null gives false.
     */
    private fun validate() =
            (exercise.name.isNotEmpty() && exercise.params?.isNotEmpty() == true).let {
                setActionButtonEnabled(it)
            }

    private fun setActionButtonEnabled(enabled: Boolean) {
        when (mode) {
            MODE_EDIT -> view.setSaveButtonEnabled(enabled && hasChanges)
            MODE_CREATE -> view.setCreateButtonEnabled(enabled)
        }
    }


    /**
     * Later view calls go to CustomExerciseContract.View.NULL instead of the released view.
     */
    override fun detachView() {
        view = CustomExerciseContract.View.NULL
    }

    override fun onAddToWorkoutClick() {
        view.showCustomWorkouts()
    }

    /**
     * Flips the flag, persists the whole mapped record and broadcasts the update before the view
     * shows the new status.
     */
    override fun onChangeFavouritesStatus() {
        exercise.favourite = !exercise.favourite
        dao.update(mapper.map(exercise))
        TellalioEventBus.exerciseUpdated(AppContextProvider.getContext())

        view.displayFavoriteStatus(exercise.favourite)
    }

    override fun onExerciseHistoryClick() {
        view.displayExerciseHistory(exercise.id)
    }

    override fun onExerciseGraphClick() {
    }

    /**
     * The row is removed locally first; the delete task receives the local id, not the remote id.
     */
    override fun onDeleteExercise() {
        dao.delete(mapExercise(exercise))
        DeleteCustomExerciseTask.start(exercise.id)
        view.finish()
    }

    override fun onNavigateToEdit(context: Context) {
        CustomExerciseActivity.startForEdit(context, exercise.remoteId())
    }

    /**
     * The favourite title follows the current flag; the action numbers are what the menu selection
     * reports back.
     */
    override fun onMenuRequested() {
        val context = AppContextProvider.getContext()
        val favoriteItemTitle = if (exercise.favourite) {
            context.getString(R.string.remove_from_favorite_item_title)
        } else {
            context.getString(R.string.add_to_favorite_item_title)
        }
        view.showMenuItems(arrayListOf(
                MenuOptionListItem(title = context.getString(R.string.add_to_workout_item_title), img = R.drawable.add_to_workout, action = 0),
                MenuOptionListItem(title = favoriteItemTitle, img = R.drawable.add_to_favorite, action = 1),
                MenuOptionListItem(title = context.getString(R.string.exercise_history_item_title), img = R.drawable.exercise_history, action = 2),
                MenuOptionListItem(title = context.getString(R.string.edit_exercise), img = R.drawable.edit_exercise, action = 4),
                MenuOptionListItem(title = context.getString(R.string.delete_exercise), img = R.drawable.delete, action = 5)
        ))
    }

    /**
     * Converts the exercise to its logged form and hands it to the custom workout logger as a
     * one-item list.
     */
    fun onAddExercise() {
        CustomWorkoutLoggerObserver.exercisesSelected(listOf(loggedMapper.mapToLogged(exercise)))
        view.finish()
    }

    /**
     * Copies the workout's current entries into a new list, appends one entry for this exercise,
     * assigns the list back and saves the workout through the repository.
     */
    override fun addExerciseToWorkout(workout: WorkoutDetailsDataModel) {
        val exercise = mapper.map(this.exercise)
        val exercisesList = ArrayList<WorkoutExercisesDataModel>()
        val workoutExercises = workout.workoutExercises
        if (workoutExercises != null) {
            for (element in workoutExercises) {
                exercisesList.add(element)
            }
        }

        val workoutExercisesDataModel = WorkoutExercisesDataModel()

        workoutExercisesDataModel.workoutUUID = workout.workoutUUID
        workoutExercisesDataModel.exerciseType = "custom_exercise"
        workoutExercisesDataModel.exerciseId = exercise.remoteId
        // Taken before the new entry is appended, so with three existing entries the new one gets
        // "3".
        workoutExercisesDataModel.sortOrder = exercisesList.size.toString()
        workoutExercisesDataModel.exerciseRemoteId = exercise.remoteId
        workoutExercisesDataModel.minCompatibleVersion = 1
        workoutExercisesDataModel.version = 1
        workoutExercisesDataModel.type = "workout_exercises"
        workoutExercisesDataModel.params = ArrayList()


        exercisesList.add(workoutExercisesDataModel)

        workout.workoutExercises = exercisesList

        val model = CustomWorkoutsRepositoryImpl().editWorkout(workout)

        // Without a default session the edited workout is saved locally and no upload is started.
        if (SessionController.getDefaultSession() != null) {
            UploadCustomWorkoutTask.start(model!!.localId, true)
        }
    }

}
