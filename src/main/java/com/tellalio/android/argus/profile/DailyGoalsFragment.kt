package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.goals.GoalsFragment

/**
 * The daily goals page of the goals screen: the list of daily goals ([GoalsFragment]), where each
 * goal opens its own setting screen.
 */
class DailyGoalsFragment : GoalBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = R.id.activity_with_fragment_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(view.id, GoalsFragment()).commit()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = DailyGoalsFragment()
    }
}
