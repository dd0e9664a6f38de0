/*
 * Wraps one child fragment inside its own child container and tracks it in childFragment. When the
 * view is created, it adopts a child restored by the child fragment manager or installs an empty
 * BaseFragment placeholder. replaceFragment swaps the child synchronously, and only once this
 * fragment is added.
 */
package com.tellalio.android.argus.workoutplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragment

class WorkoutPlanCompositeFragment: BaseFragment() {
    var childFragment: Fragment? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_plan_composite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val existing = childFragmentManager.findFragmentById(R.id.child_fragment_container)
        // Reuses a child restored after recreation instead of adding a second one.
        if (existing != null) {
            childFragment = existing
            return
        }
        val fragment = BaseFragment()
        childFragment = fragment
        // Starts with an empty BaseFragment placeholder when no child is present. Allowing state loss avoids a crash if
        // state was already saved.
        childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, fragment).commitAllowingStateLoss()
    }

    fun replaceFragment(frag: Fragment?, tag: String? = null) {
        // Returns without effect when not added, leaving childFragment unchanged.
        if (!isAdded) return
        // Flushes the queued placeholder replace from onViewCreated, so it cannot run after the
        // synchronous commit below and overwrite the new child.
        childFragmentManager.executePendingTransactions()

        childFragment = frag
        if (tag == null) {
            childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, frag!!).commitNowAllowingStateLoss()
        }
        else {
            childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, frag!!, tag).commitNowAllowingStateLoss()
        }
    }


}
