package com.tellalio.android.argus.main_menu

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.tellalio.android.argus.R
import com.tellalio.android.argus.glucose.GlucoseFragment
import com.tellalio.android.argus.insights.GBInsightsFragment
import com.tellalio.android.argus.insights.InsightsStatisticsContainer
import com.tellalio.android.argus.moreTab.MoreFragment
import com.tellalio.android.argus.plans.GlucosePlanCompositeFragment

/**
 * The pages of the main screen, in the order of its bottom tabs: glucose, insights, plans, the
 * education library (only when that tab is shown) and more. Each page's fragment is made once;
 * getItem returns the same instance every time. The insights page reads its statistics from the
 * context, which must be an InsightsStatisticsContainer.
 */
class MainScreenViewPager(
    fragmentManager: FragmentManager,
    private val educationLibraryTabShown: Boolean,
    private val context: Context
) : FragmentPagerAdapter(fragmentManager) {

    val glucoseFragmentIndex = 0
    val insightsTabIndex = 1
    val plansTabIndex = 2
    val educationLibraryTabIndex = if (educationLibraryTabShown) 3 else NO_PAGE
    val moreFragmentIndex = if (educationLibraryTabShown) 4 else 3
    /** The main screen has no reports page; reports open from the insights page. */
    val reportsTabIndex = NO_PAGE

    private val fragments = arrayOfNulls<Fragment>(count)

    override fun getCount(): Int = if (educationLibraryTabShown) 5 else 4

    override fun getItem(position: Int): Fragment {
        return fragments[position] ?: createFragment(position).also { fragments[position] = it }
    }

    /**
     * After a configuration change the fragment manager brings back the earlier fragments; those
     * become the kept ones.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence = context.getString(
        when (position) {
            glucoseFragmentIndex -> R.string.glucose_tab_item_title
            insightsTabIndex -> R.string.insights_tab_item_title
            plansTabIndex -> R.string.plans_tab_item_title
            educationLibraryTabIndex -> R.string.library_tab_item_title
            else -> R.string.more_tab_item_title
        }
    )

    private fun createFragment(position: Int): Fragment = when (position) {
        glucoseFragmentIndex -> GlucoseFragment.newInstance()
        insightsTabIndex -> GBInsightsFragment.newInstance(
            GLUCOSE_TYPE,
            null,
            (context as? InsightsStatisticsContainer)?.provideInsights(),
            null,
            true
        )
        plansTabIndex -> GlucosePlanCompositeFragment()
        educationLibraryTabIndex -> EduLibFragmentImpl.newInstance()
        else -> MoreFragment.newInstance()
    }

    companion object {
        const val NO_PAGE = -1
        private const val GLUCOSE_TYPE = "glucose"
    }
}
