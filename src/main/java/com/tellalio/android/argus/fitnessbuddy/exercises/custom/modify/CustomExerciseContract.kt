/*
 * Defines the presenter–view contract for a custom exercise screen that covers creating,
 * previewing, editing, logging, deleting, favouriting and adding an exercise to a workout. The
 * Presenter receives user events and form input. The View exposes setters that toggle the
 * visibility or enabled state of each control and fill in the name, images, description and
 * parameters. View also inherits finish from CanFinish and the favourite and history callbacks
 * from CanDisplayFavorite, and NULL implements every View member as a no-op.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.content.Context
import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

interface CustomExerciseContract {

    interface Presenter : BasePresenter {

        fun onNewExerciseRequested()

        /**
         * Preview can start from a loaded exercise object or, through the overload below, from its
         * remote id alone.
         */
        fun onPreviewRequested(exercise: CustomExercise)

        fun onPreviewRequested(exerciseRemoteId: String)

        /**
         * Editing is requested by remote id only; no overload takes the exercise object.
         */
        fun onEditFormRequested(exerciseRemoteId: String)

        fun onCreateExercise()

        fun onLogExercise()

        fun onEditExercise()

        /**
         * Form input arrives one field at a time: image URL, name, description and the selected
         * parameter name.
         */
        fun onImageChanged(url: String)

        fun onNameEntered(name: String)

        fun onDescriptionEntered(description: String)

        fun onParamSelected(paramName: String)

        fun onMenuRequested()

        fun onDeleteExercise()

        fun onRefreshRequested()

        /**
         * This is the only presenter call that takes an Android Context, which the caller supplies
         * when navigating to the edit screen.
         */
        fun onNavigateToEdit(context: Context)

        fun onChangeFavouritesStatus()

        fun onAddToWorkoutClick()

        fun onExerciseHistoryClick()

        fun onExerciseGraphClick()

        /**
         * This function and the Boolean property below share the name addExerciseToWorkout, which
         * Kotlin allows because one is a function and the other a property; the function takes the
         * target workout.
         */
        fun addExerciseToWorkout(workout: WorkoutDetailsDataModel)

        var addExerciseToWorkout: Boolean

    }

    interface View: CanFinish, CanDisplayFavorite {

        /**
         * Visibility and enabled state have separate setters per control. For example, the save
         * button has both setSaveButtonVisible and setSaveButtonEnabled, so a visible button can
         * still be disabled.
         */
        fun setExerciseNameEditable(enabled: Boolean)

        fun setMenuVisible(visible: Boolean)

        fun setAddButtonVisible(visible: Boolean)

        fun setCreateButtonVisible(visible: Boolean)

        fun setSaveButtonVisible(visible: Boolean)

        fun setLogButtonVisible(visible: Boolean)

        fun setParametersVisible(visible: Boolean)

        fun setCreateButtonEnabled(enabled: Boolean)

        fun setDescriptionVisible(visible: Boolean)

        fun setBigExerciseImageVisible(visible: Boolean)

        fun setSmallExerciseImageVisible(visible: Boolean)

        fun setExerciseImagePickerEnabled(enabled: Boolean)

        fun setDescriptionEnabled(enabled: Boolean)

        fun setSaveButtonEnabled(enabled: Boolean)

        fun setExerciseName(name: String)

        /**
         * Big and small exercise images are set through separate methods, each taking an image
         * URL, and are shown or hidden separately as well.
         */
        fun setBigExerciseImage(imgUrl: String)

        fun setSmallExerciseImage(imgUrl: String)

        fun setDescription(description: String)

        fun setParamSelected(params: String)

        fun showMenuItems(menu: List<MenuOptionListItem>)

        fun enableMenu()

        fun showCustomWorkouts()

        /**
         * Any new abstract method on View, CanFinish or CanDisplayFavorite must also be overridden
         * here, or NULL no longer compiles. Every override returns without effect, so calls made
         * on it are silently dropped.
         */
        object NULL : View {
            override fun setExerciseNameEditable(enabled: Boolean) {}

            override fun setAddButtonVisible(visible: Boolean) {}

            override fun setMenuVisible(visible: Boolean) {}

            override fun setCreateButtonVisible(visible: Boolean) {}

            override fun setSaveButtonVisible(visible: Boolean) {}

            override fun setLogButtonVisible(visible: Boolean) {}

            override fun setParametersVisible(visible: Boolean) {}

            override fun setCreateButtonEnabled(enabled: Boolean) {}

            override fun setDescriptionVisible(visible: Boolean) {}

            override fun setBigExerciseImageVisible(visible: Boolean) {}

            override fun setSmallExerciseImageVisible(visible: Boolean) {}

            override fun setExerciseImagePickerEnabled(enabled: Boolean) {}

            override fun setDescriptionEnabled(enabled: Boolean) {}

            override fun setSaveButtonEnabled(enabled: Boolean) {}

            override fun setExerciseName(name: String) {}

            override fun setBigExerciseImage(imgUrl: String) {}

            override fun setSmallExerciseImage(imgUrl: String) {}

            override fun setDescription(description: String) {}

            override fun setParamSelected(params: String) {}

            override fun showMenuItems(menu: List<MenuOptionListItem>) {}

            override fun enableMenu() {}

            override fun showCustomWorkouts() {}

            // finish and the two favourite callbacks come from the parent interfaces and are
            // no-ops as well.
            override fun finish() {}

            override fun displayFavoriteStatus(isFavorite: Boolean) {}

            override fun displayExerciseHistory(exerciseId: Long) {}
        }
    }
}
