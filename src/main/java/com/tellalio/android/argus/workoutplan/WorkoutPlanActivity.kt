/*
 * Hosts workout plans in a single fragment container and rebuilds the screen from the user
 * profile. On each start it initializes the WorkoutPlansUIManager singleton and subscribes to the
 * user profile. On every emission it registers a FragmentContainer callback bound to that profile,
 * pushes a WorkoutPlanCompositeFragment and asks the manager to show plans. The subscription lasts
 * until onStop through a stored dispose lambda and is also registered with disposeOnDestroy.
 */
package com.tellalio.android.argus.workoutplan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isPremium
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager
import com.tellalio.android.argus.workoutplan.nonpremium.UpgradeWorkoutPlans

class WorkoutPlanActivity : BaseFragmentActivity() {

    /**
     * Holds the dispose action of the current profile subscription; it is null while stopped, so
     * onStop disposes at most once per start.
     */
    private var stopProfileUpdates: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_plan)
    }

    override fun onStart() {
        super.onStart()
        // Runs before subscribing, because the emission handler calls
        // WorkoutPlansUIManager.getInstance().
        initializeWorkoutPlansUIManager()
        // Each profile emission pushes a fresh composite fragment. The subscription is disposed
        // when the activity stops.
        val disposable = TestProfileRepositoryImpl.getUser().subscribe { userProfile ->
            with(userProfile) {
                // Each emission registers a listener that captures this profile, so isPremium
                // answers from that emission's profile.
                setupWorkoutPlans(this)
                push(getInitialWorkoutPlanFragment())
                WorkoutPlansUIManager.getInstance().showWorkoutPlans()
            }
        }
        disposeOnDestroy(disposable)
        stopProfileUpdates = { disposable.dispose() }
    }

    override fun onStop() {
        // Disposes the subscription and clears the lambda, so the next onStart stores a fresh one.
        stopProfileUpdates?.invoke()
        stopProfileUpdates = null
        super.onStop()
    }

    private fun initializeWorkoutPlansUIManager() {
        WorkoutPlansUIManager.initialize(this)
    }

    private fun setupWorkoutPlans(userProfile: UserProfile) {
        // The anonymous container routes the manager's replace requests to this activity's push,
        // so new fragments fill the activity container rather than a child of the composite.
        WorkoutPlansUIManager.getInstance().setUIChangeListener(object :
            WorkoutPlansUIManager.FragmentContainer {
            private fun replaceFragment(frag: BaseFragment, tag: String? = null) =
                if (tag != null) push(frag, tag) else push(frag)

            override fun onReplaceFragment(frag: BaseFragment, tag: String) {
                replaceFragment(frag!!, tag)
            }

            override fun onReplaceFragment(frag: BaseFragment) {
                replaceFragment(frag!!)
            }

            // Falls back to a new, unattached WorkoutPlanCompositeFragment when the container is
            // empty, so this getter never returns null.
            override val currentFragment: Fragment get() =
                supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container)
                    ?: WorkoutPlanCompositeFragment()

            override fun isPremium(): Boolean? = userProfile.isPremium

            override fun shouldShowNewPlanBanner(): Boolean? = true

            override fun onPermissionDisAllowed() {}

            override val fragmentManager: FragmentManager? get() {
                val workoutPlanCompositeFragment = WorkoutPlanCompositeFragment()
                return if (workoutPlanCompositeFragment.isAdded) {
                    workoutPlanCompositeFragment.childFragmentManager
                } else null
            }
        })
    }

    private fun getInitialWorkoutPlanFragment(): WorkoutPlanCompositeFragment {
        return WorkoutPlanCompositeFragment().also {
            it.replaceFragment(UpgradeWorkoutPlans())
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to whichever fragment fills the container; the assertion throws if the
        // container is empty.
        supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container)!!
            .onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val TAG = "WorkoutPlanActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, WorkoutPlanActivity::class.java))
        }
    }
}
