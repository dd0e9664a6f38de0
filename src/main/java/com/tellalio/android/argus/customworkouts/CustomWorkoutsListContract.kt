/*
 * Defines the contract between the custom workouts list screen and its presenter. The View holds
 * the display operations the presenter drives, and the Presenter holds the user events the screen
 * forwards. Through Loadable, the View also carries setLoadingVisible.
 */
package com.tellalio.android.argus.customworkouts

import android.content.Context

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

interface CustomWorkoutsListContract {
    interface View : Loadable {
        fun showWorkouts(workouts: List<WorkoutDetailsDataModel>)
        fun setPremiumVisible(visible: Boolean)
        fun setCreateWorkoutVisible(visible: Boolean)
        fun showPremiumDialog()
        fun navigateToCreateWorkout()
        fun setNoWorkoutsVisible(visible: Boolean, isPremium: Boolean)

        /**
         * NULL is a View whose methods all do nothing, usable wherever a View is required but no
         * screen is attached.
         */
        companion object {
            val NULL: View = object : View {
                override fun showWorkouts(workouts: List<WorkoutDetailsDataModel>) {}
                override fun setPremiumVisible(visible: Boolean) {}
                override fun setCreateWorkoutVisible(visible: Boolean) {}
                override fun showPremiumDialog() {}
                override fun navigateToCreateWorkout() {}
                override fun setLoadingVisible(visible: Boolean) {}
                override fun setNoWorkoutsVisible(visible: Boolean, isPremium: Boolean) {}
            }
        }
    }

    interface Presenter : BasePresenter {
        /**
         * justLocal defaults to false. The list screen passes true when it reloads in response to
         * its update broadcast.
         */
        fun onDataRequested(justLocal: Boolean = false)
        fun onGoPremium()
        fun onNewWorkout()
        fun onDeleteWorkout(it: WorkoutDetailsDataModel)
        fun onPremiumRequested(context: Context)
    }
}
