/*
 * start packs the activity definition, the exercises and the photo options into the intent.
 * getFragmentsDefinitions copies those extras into the arguments of the single WorkoutFragment
 * page. Movement logging is requested only for definitions that WorkoutDetector does not count as
 * workouts.
 */
package com.tellalio.android.argus.check_ins.gps

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.gps.workout.WorkoutFragment
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter

/**
 * The workout logger: the motion processor screen whose one page is a WorkoutFragment holding the
 * exercises it was started with (a workout has no map or splits; the completion result goes to the
 * first page).
 */
class ExercisesActivity : MotionProcessorActivity() {

    override fun getFragmentsDefinitions(): MutableList<BasicFragmentsViewPagerAdapter.FragmentDefinition> {
        // createArguments supplies the base arguments the motion processor pages share; the
        // workout extras are added on top.
        val arguments = createArguments()
        // The exercise list is passed through as given, or null when the intent carries none.
        arguments.putParcelableArrayList(EXTRA_EXERCISES, intent.getParcelableArrayListExtra<Parcelable>(EXTRA_EXERCISES))
        arguments.putString(WorkoutFragment.CUSTOM_PHOTO, intent.getStringExtra(WorkoutFragment.CUSTOM_PHOTO))
        // When the extra is missing, the page treats the screen as the profile photo screen
        // (default true).
        arguments.putBoolean(WorkoutFragment.IS_PROFILE_PHOTO_SCREEN, intent.getBooleanExtra(WorkoutFragment.IS_PROFILE_PHOTO_SCREEN, true))
        return mutableListOf(BasicFragmentsViewPagerAdapter.FragmentDefinition(
            getString(R.string.activity_tracking_title_record_fragment), WorkoutFragment::class.java, arguments))
    }

    companion object {
        @JvmStatic
        fun start(context: Context, activityDefinition: ActivityDefinition, exercises: ArrayList<out Parcelable>,
                  customPhoto: String?, profilePhotoScreen: Boolean) {
            val intent = Intent(context, ExercisesActivity::class.java)
            // CLEAR_TOP reuses a running instance by closing the activities above it; NEW_TASK
            // lets a non-activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
            // The cast picks the Parcelable overload of putExtra and throws if the definition is
            // not Parcelable.
            intent.putExtra(EXTRA_ACTIVITY_DEFINITION_KEY, activityDefinition as Parcelable)
            intent.putExtra(EXTRA_LOG_MOVEMENT, !WorkoutDetector.isWorkout(activityDefinition))
            intent.putParcelableArrayListExtra(EXTRA_EXERCISES, exercises)
            intent.putExtra(WorkoutFragment.CUSTOM_PHOTO, customPhoto)
            intent.putExtra(WorkoutFragment.IS_PROFILE_PHOTO_SCREEN, profilePhotoScreen)
            context.startActivity(intent)
        }
    }
}
