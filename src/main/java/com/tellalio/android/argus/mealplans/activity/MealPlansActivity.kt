/*
 * Hosts the meal plans feature in one fragment container, showing either a plan's detail screen or
 * the list of plans. onCreate asks UserProfileRetriever for the profile. onRetrieved opens the
 * selected plan's detail when one is set and the list otherwise. A local "SELECTED_MEAL_EVENT"
 * broadcast carrying a MEAL_PLAN_ID extra later replaces the container with that plan; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tellalio.android.argus.mealplans.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment

class MealPlansActivity : BaseCommonActivity(), UserProfileRetriever.UserRetrieveListener {
    private var mUserProfileRetriever: UserProfileRetriever? = null

    /**
     * An empty id means no plan is chosen; it is overwritten by the profile or by a broadcast.
     */
    private var mealId: String? = ""

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mealId = intent.getStringExtra("MEAL_PLAN_ID")
            loadView(mealId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_plan)
        mUserProfileRetriever = UserProfileRetriever()
        mUserProfileRetriever!!.setRetrieveListener(this)
        mUserProfileRetriever!!.retrieveFromProfileRepository()

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                IntentFilter("SELECTED_MEAL_EVENT"))

    }

    override fun onSaveInstanceState(oldInstanceState: Bundle) {
        super.onSaveInstanceState(oldInstanceState)
        // Drops everything super saved, fragment state included, so a recreated activity gets an
        // empty bundle and rebuilds its fragment through profile retrieval.
        oldInstanceState.clear()

    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // A null and an empty selectedMealPlan both lead to the plan list.
        if (userProfile.selectedMealPlan != null && userProfile.selectedMealPlan!!.length > 0) {
            mealId = userProfile.selectedMealPlan
            loadView(mealId)
        } else {
            push(MealPlansCompositeFragment.newInstance())
        }

    }

    private fun loadView(mealId: String?) {
        // Requests that arrive while the activity is finishing are ignored.
        if (!isFinishing) {
            // A non-empty id such as "abc" opens its detail fragment; an empty string falls back
            // to the list.
            if (mealId!!.length > 0) {
                push(MealPlanDetailFragment.newInstance(mealId, true))
            } else {
                push(MealPlansCompositeFragment.newInstance())
            }
        }
    }

    private fun push(fragment: Fragment?) {
        val ft = supportFragmentManager.beginTransaction()
        // replace leaves only one fragment in the container, so each push swaps the screen.
        ft.replace(R.id.activity_with_fragment_container, fragment!!)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Allows the commit even after state is saved, since the profile callback and broadcasts
        // can arrive at any time.
        ft.commitAllowingStateLoss()
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Deferred to a later message so the fragment has a chance to create its view; fragments
        // still without a view are skipped.
        Handler().post {
            if (fragment.view != null) {
                fragment.userVisibleHint = true
            }
        }

    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context,
                    MealPlansActivity::class.java))
        }
    }
}
