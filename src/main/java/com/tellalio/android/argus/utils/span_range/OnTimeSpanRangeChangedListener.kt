/*
 * Declares callbacks for switching the statistics fragment to another time span controller: one
 * sets up a Checkable view for a controller, one decides whether a switch may happen, and one
 * reacts to the switch.
 */
package com.tellalio.android.argus.utils.span_range

import android.app.Activity
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment
import hell.views.Checkable

/**
 * @suppress
 */
interface OnTimeSpanRangeChangedListener {
  fun setupTimeSpanRangeViewForController(
    activity: Activity?, fragment: IHRInsightsStatisticsFragment, spanKind: TimeSpanRangeController?,
    view: Checkable
  )

  fun shouldChangeTimeSpanRangeController(
    activity: Activity?, fragment: IHRInsightsStatisticsFragment, spanKind: TimeSpanRangeController?
  ): Boolean

  fun onChangeTimeSpanRangeController(
    activity: Activity?, fragment: IHRInsightsStatisticsFragment, spanKind: TimeSpanRangeController?
  )
}
