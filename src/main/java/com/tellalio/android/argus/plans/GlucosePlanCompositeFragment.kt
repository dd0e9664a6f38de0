/*
 * Hosts the glucose plan screen and picks which child fragment fills its container. It shows
 * DiabetesEducationNonPremiumFragment by default. reloadFragment reads the current profile, asks
 * the assets service about a coaching premium plan, and swaps in the diabetes calendar only for
 * premium or coaching users whose profile already holds a glucose plan curriculum id. Reloads
 * happen on every resume and on each premium status change reported through PremiumStatusHandler.
 * replaceFragment keeps childFragment in step with the container, so repeated reloads don't
 * recreate a child of the type already shown, and setLoadingVisible toggles the loader during the
 * check.
 */
package com.tellalio.android.argus.plans

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isLoggedIn
import com.tellalio.android.argus.apiAssets.ApiAssetsService
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.workoutplan.nonpremium.UpgradeWorkoutPlansFragment

import io.reactivex.functions.Consumer

open class GlucosePlanCompositeFragment : BaseFragment(), PremiumStatusHandler.PremiumWatcher, Loadable {
    /**
     * Tracks the child last put in the container; the type checks in reloadFragment and
     * showFragments rely on it to avoid replacing a child with one of the same type.
     */
    private var childFragment: Fragment? = null
    var fragment: UpgradeWorkoutPlansFragment = UpgradeWorkoutPlansFragment.newInstance()
    val assetsService: ApiAssetsService = ApiAssetsService.Default()

    /**
     * Called by PremiumStatusHandler when the premium status changes, so the shown child follows
     * an upgrade or downgrade without waiting for a resume.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        reloadFragment()
    }

    fun getChildFragment(): Fragment? {
        return childFragment
    }

    fun setChildFragment(childFragment: Fragment) {
        this.childFragment = childFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_plan_composite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a view creation with no recorded child installs the default; when childFragment is
        // already set, the existing child is kept.
        if (childFragment == null) {
            replaceFragment(DiabetesEducationNonPremiumFragment.newInstance())
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers as a premium watcher each time the fragment resumes, then rechecks which child
        // should be shown.
        PremiumStatusHandler.addPremiumObserver(this)
        reloadFragment()
    }

    fun reloadFragment() {
        // Abort if detached.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return
        }

        // Check premium user status
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener { userProfile ->
            if (userProfile.isLoggedIn) {
                // Check hasCoachingPremium
                Log.d(LOG_TAG, "determineHasCoachingPremium")
                // withLoading gets this fragment as its Loadable, whose setLoadingVisible drives
                // the loader view.
                val disposable = assetsService.determineHasCoachingPremium().ioSingle().withLoading(this)
                        .subscribe(Consumer { hasCoachingPremiumPlan ->
                            // Check premium status based on isPremium
                            if (PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || hasCoachingPremiumPlan) {
                                // Premium or coaching with a curriculum id shows the calendar;
                                // premium or coaching without one, or neither, shows the education
                                // pages. For example, a premium user who has not started a plan
                                // still sees DiabetesEducationNonPremiumFragment.
                                when {
                                    userProfile.glucosePlanCurriculumId != null -> // In the plan, show the calendar.
                                        if (childFragment !is DiabetesCalendarFragment) {
                                            replaceFragment(createDiabetesCalendarFragment())
                                        }
                                    else -> // Not started the plan, show plan/goal info.
                                        showFragments()
                                }
                            } else {
                                showFragments()
                            }
                        }, Consumer { logOnError(it) })

                // Both requests are handed to disposeOnDetach, tying their lifetime to the
                // fragment's attachment.
                disposeOnDetach(disposable)
            }
        }

        val disposable = userProfileRetriever.retrieveCurrentProfile()
        disposeOnDetach(disposable)
    }

    private fun showFragments() {
        if (childFragment !is DiabetesEducationNonPremiumFragment) {
            replaceFragment(DiabetesEducationNonPremiumFragment.newInstance())
        }
    }

    /**
     * Open so a subclass can supply its own calendar fragment.
     */
    protected open fun createDiabetesCalendarFragment(): DiabetesCalendarFragment {
        return DiabetesCalendarFragment.newInstance()
    }

    public override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // Wait for the child fragment to be added to the view hierarchy.
        Handler().post {
            // Only set user visible hint to true if the view is immediately available.
            if (childFragment.view != null) {
                childFragment.userVisibleHint = true
            }
        }
    }

    fun replaceFragment(frag: Fragment) {
        // Abort if detached.
        if (!isAdded) {
            return
        }

        // Flushing pending transactions first makes any earlier replace finish before this one, so
        // the two can't interleave.
        childFragmentManager.executePendingTransactions()
        // Set the child fragment.
        childFragment = frag
        childFragmentManager
                .beginTransaction()
                .replace(R.id.child_fragment_container, frag)
                .commitNowAllowingStateLoss()
    }

    /**
     * Loadable callback; requireView throws if it is called while no view exists.
     */
    override fun setLoadingVisible(visible: Boolean) {
        val loader: ProgressBar = requireView().findViewById(R.id.loader)
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        fun newInstance(): GlucosePlanCompositeFragment {
            return GlucosePlanCompositeFragment()
        }

        private val LOG_TAG = "GlucosePlanCompositeFragment"
    }
}
