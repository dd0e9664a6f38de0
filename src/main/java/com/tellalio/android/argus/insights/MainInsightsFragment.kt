/*
 * Provides factories that create a MainInsightsFragment and attach the argument bundle built by
 * BaseInsightFragment.newArguments. The two overloads differ only in the ad-hoc statistic overlay
 * flag, which the shorter one does not pass.
 */
package com.tellalio.android.argus.insights

/**
 * Just an implementation of BaseInsightFragment so that newInstance() can return it
 */
class MainInsightsFragment : BaseInsightFragment() {

    companion object {

        private val LOG_TAG = "MainInsightsFragment"

        @JvmStatic
        fun newInstance(
                type : String,
                subtypeId : String?,
                statistics : MutableList<InsightsStatistic>?,
                listViewBinder: CheckInListViewBinder?,
                isReportAvailable: Boolean
        ) : MainInsightsFragment {
            val fragment = MainInsightsFragment()
            // Setting arguments instead of using constructor parameters keeps these values when
            // Android recreates the fragment.
            fragment.arguments = BaseInsightFragment.newArguments(type, subtypeId, statistics, listViewBinder, isReportAvailable)
            return fragment
        }

        @JvmStatic
        fun newInstance(
                type : String,
                subtypeId : String?,
                statistics : MutableList<InsightsStatistic>?,
                listViewBinder: CheckInListViewBinder?,
                isReportAvailable: Boolean,
                isAdHocStatisticOverlayEnabled: Boolean
        ) : MainInsightsFragment {
            val fragment = MainInsightsFragment()
            fragment.arguments = BaseInsightFragment.newArguments(type, subtypeId, statistics, listViewBinder, isReportAvailable, isAdHocStatisticOverlayEnabled)
            return fragment
        }
    }
}
