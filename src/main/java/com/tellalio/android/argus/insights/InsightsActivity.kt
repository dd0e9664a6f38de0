/*
 * Screen that opens insights for workouts. It builds a list of duration statistics, then pushes a
 * MainInsightsFragment that is given that list and a workout list binder. It fades in on entry,
 * and leaving with back skips the exit animation.
 */
package com.tellalio.android.argus.insights

import android.os.Bundle

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.workouts.WorkoutHistoryCheckInListViewBinder

import java.io.Serializable

class InsightsActivity : BaseFragmentActivity(), Serializable {
    /**
     * Null until setupStatistics runs in onCreate; each call replaces it with a fresh list.
     */
    private var mInsightsStatistics: ArrayList<InsightsStatistic>? = null

    private fun setupStatistics() {
        // One formatter is shared by all three statistics, which differ only in label and method
        // (AVERAGE, MAX, MIN) over the same activeDuration field.
        val durationFormatter = DurationFormatter()
        mInsightsStatistics = ArrayList()
        mInsightsStatistics!!.add(
            InsightsStatistic(
                "Avg duration",
                StatisticMethod.AVERAGE,
                StatisticType.VALUE,
                "activeDuration",
                durationFormatter
            )
        )
        mInsightsStatistics!!.add(
            InsightsStatistic(
                "Highest duration",
                StatisticMethod.MAX,
                StatisticType.VALUE,
                "activeDuration",
                durationFormatter
            )
        )
        mInsightsStatistics!!.add(
            InsightsStatistic(
                "Lowest duration",
                StatisticMethod.MIN,
                StatisticType.VALUE,
                "activeDuration",
                durationFormatter
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_plan)
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        // Must run before push, or the fragment would receive null statistics.
        setupStatistics()
        push(
            MainInsightsFragment.newInstance(
                "activity", "workout",
                mInsightsStatistics,
                WorkoutHistoryCheckInListViewBinder(),
                true
            )
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the zero-animation override applies to the closing transition.
        overridePendingTransition(0, 0)
    }
}
