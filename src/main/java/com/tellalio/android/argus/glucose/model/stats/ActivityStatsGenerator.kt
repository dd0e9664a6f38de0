/*
 * Adds up steps, active duration and calories over the check-ins whose type is "activity" or
 * "steps", ignoring case. It writes the totals into the given DailyStats as text. calculate
 * changes the passed stats in place and returns that same object.
 */
package com.tellalio.android.argus.glucose.model.stats

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter

internal class ActivityStatsGenerator : StatsGenerator {

    private val formatter = DurationFormatter()

    override fun calculate(checkins: MutableList<out ICheckIn>, stats: DailyStats): DailyStats {
        calculateActivityStats(stats, checkins)
        return stats
    }

    private fun calculateActivityStats(stats: DailyStats, checkins: List<ICheckIn>) {
        var durationSum = 0
        var stepsSum = 0
        var calsSum = 0
        checkins
                .filter { isActivity(it) || isSteps(it) }
                .forEach {
                    stepsSum += it.steps ?: 0
                    durationSum += getDurationFromCheckin(it)
                    // Activity calories count only for "activity" check-ins, while walkCalories
                    // counts for both types. Each float is cut to an Int on its own, so 2.9 and
                    // 1.9 add 3, not 4.
                    calsSum += (if(isActivity(it)) (it.calories?: 0F ) else 0F ).toInt() +
                            (it.walkCalories?: 0f).toInt()
                }

        // A total of zero leaves the matching field in stats as it was.
        if (stepsSum > 0) {
            stats.stepsCount = String.format("%d", stepsSum)
        }
        if (durationSum > 0) {
            stats.totalDuration = formatter.format(durationSum).toString()
        }
        if (calsSum > 0) {
            stats.caloriesBurn = "$calsSum"
        }

    }

    private fun getDurationFromCheckin(checkIn: ICheckIn): Int {
        // This compare is case-sensitive, unlike isSteps. A steps check-in adds activeDuration
        // only when activeCalories is non-null.
        return if (checkIn.type == "steps") {
            (if (checkIn.activeCalories != null) checkIn.activeDuration ?: 0 else 0) as Int
        } else {
            checkIn.duration?.toInt() ?: 0
        }
    }

    private fun isSteps(iCheckIn: ICheckIn) =
            "steps".equals(iCheckIn.type, true)

    private fun isActivity(iCheckIn: ICheckIn) =
            "activity".equals(iCheckIn.type, true)

}
