/*
 * Hosts the workout-plan onboarding screens in one fragment container. It picks the first screen
 * from an optional setting-type extra, and each fragment then drives navigation through the
 * WorkoutPlansOnboardingFragmentManager methods this activity implements. Whether that extra is
 * present marks an entry from settings, which fragments read back through isFromSettings;
 * finishOnboarding just closes the activity.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.exercises.R

class WorkoutPlansOnboarding : AppCompatActivity(), WorkoutPlansOnboardingFragmentManager {

    var fromSettings = false

    companion object{
        const val SETTING_TYPE = "setting_type"
        const val TYPE_GOAL = 1
        const val TYPE_WEEK = 2

        /**
         * The new-task flag lets this be called with a context that is not an activity, such as
         * the application context.
         */
        fun start(context: Context) {
            val intent = Intent(context, WorkoutPlansOnboarding::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * Passing any type marks the launch as coming from settings, even a value other than
         * TYPE_GOAL or TYPE_WEEK.
         */
        fun start(context: Context, type: Int){
            val intent = Intent(context, WorkoutPlansOnboarding::class.java).apply {
                putExtra(SETTING_TYPE, type)
            }
            context.startActivity(intent)
        }

        /**
         * Shows the welcome screen on a host that is already running, without adding it to the
         * back stack.
         */
        fun startonActivity(activity: WorkoutPlansOnboardingFragmentManager){

            activity.changeFragment(WelcomeScreenFragment.newInstance(), false, "Welcome")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workoutplans_onboarding)
        // Without extras the type is 0 and the welcome screen is shown; an extra of 3 also falls
        // through to the welcome screen but still sets fromSettings to true.
        val type = intent.extras?.getInt(SETTING_TYPE) ?: 0
        fromSettings = intent.extras?.containsKey(SETTING_TYPE) == true

        val fragment = when(type){
            TYPE_GOAL -> {
                WPGoalsScreenFragment.newInstance()
            }
            TYPE_WEEK -> {
                SelectWeekPlanFragment.newInstance()
            }
            else -> {
                WelcomeScreenFragment.newInstance()
            }
        }


        supportFragmentManager.beginTransaction().replace(R.id.activity_with_fragment_container, fragment).commitAllowingStateLoss()
    }

    fun updateUserProfile(userProfile: UserProfile){
        TestProfileRepositoryImpl.updateUser(userProfile)
    }

    /**
     * Replaces the current screen with a right-to-left slide; Back can return to the replaced
     * fragment only when addToBackStack is true, and the entry is recorded under fragmentName.
     */
    override fun changeFragment(fragment: Fragment, addToBackStack: Boolean, fragmentName: String) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left)
        fragmentTransaction.replace(R.id.activity_with_fragment_container, fragment)
        if(addToBackStack){
            fragmentTransaction.addToBackStack(fragmentName)
        }
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun isFromSettings(): Boolean {
        return fromSettings
    }

    override fun finishOnboarding() {
        finish()
    }
}
