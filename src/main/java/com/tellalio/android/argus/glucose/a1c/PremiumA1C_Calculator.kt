/*
 * Estimates A1C from glucose check-ins in a 90-day window tied to the selected day. Construction
 * binds the check-in sync service through a helper. Each day change clears earlier work, connects
 * to the service, reduces the glucose values into an A1CData total and applies
 * SchedulersHelper.computingSingle. processOutput passes the result to presentResults, which shows
 * a value only when A1C is enabled and at least nine readings exist. release clears the
 * subscriptions and unbinds the service.
 */
package com.tellalio.android.argus.glucose.a1c

import android.content.Context
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.glucose.adapter.DaySection
import com.tellalio.android.argus.utils.Log
import io.reactivex.disposables.CompositeDisposable
import java.util.Arrays
import org.joda.time.DateTime

class PremiumA1C_Calculator(view: A1CView, context: Context?,
                            private val a1cEnabled: Boolean) : A1C_Calculator(view) {
    private val disposables = CompositeDisposable()

    private val helper: CheckinsSyncServiceConnectionHelper

    /**
     * The button is set not to open premium, and the service is bound once here so that later
     * connect calls can use it.
     */
    init {
        view.setA1CButtonOpensPremium(false)
        helper = CheckinsSyncServiceConnectionHelper(context)
        helper.bindService()
    }

    override fun onDayChanged(current: DaySection?) {

        // current must not be null. The window end is the selected day plus two days, truncated to
        // midnight, and the start is 90 days before that. For example, a section on the 10th gives
        // the 12th at 00:00 and 90 days earlier.
        val dateLong = current!!.dateLong
        val selectedDay = DateTime(dateLong).plusDays(2).withTimeAtStartOfDay()
        val from = selectedDay.minusDays(90)

        // Clearing first disposes any calculation still running for an earlier day, so its result
        // cannot overwrite the newer one.
        disposables.clear()
        // The reduce starts from a fresh A1CData on every call, so counts never carry over between
        // days. The two-argument subscribe sends both the result and any error to processOutput.
        helper.connect { service, _ ->
            disposables.add(CheckinServiceHelper.getCheckinsByTypeAndTimeRange(
                    service!!,
                    "glucose",
                    selectedDay.millis,
                    from.millis)
                    .map { checkIn -> checkIn.value }
                    .reduce(A1CData(), this::updateTotalCount)
                    .compose(SchedulersHelper.computingSingle())
                    .subscribe(this::processOutput))
        }
    }

    override fun release() {
        disposables.clear()
        helper.unbindService()
    }

    /**
     * On error the trace is printed and the view shows the estimate as unknown.
     */
    private fun processOutput(a1CData: A1CData, thr: Throwable?) {
        if (thr != null) {
            thr.printStackTrace()
            presentResults(A1CData())
        } else {
            Log.d(TAG, "Calcualted based on : " + a1CData.count)
            Arrays.toString(a1CData.all.toTypedArray())

            presentResults(a1CData)
        }

    }

    private fun presentResults(a1CData: A1CData) {
        if (a1cEnabled) {
            // The minimum check also keeps count above zero before the division. For example, with
            // an average of 154 the estimate is (154 + 77.3) / 35.6 ≈ 6.5.
            if (a1CData.count == 0 || a1CData.count < MINIMUM_CHECKIN_COUNT) {
                view.showUnknownEstimatedA1C()
            } else {
                view.showEstimatedA1C(calculateEstA1cFromAvgGlucose(
                        a1CData.sum / a1CData.count
                ))
            }
        } else {
            view.hideEstimatedA1C()
        }
    }

    /**
     * Reducer step: it adds the value to sum, count and the full list, then returns the same
     * mutated accumulator.
     */
    private fun updateTotalCount(a1CData: A1CData, aDouble: Double): A1CData {
        a1CData.sum += aDouble
        a1CData.count++
        a1CData.all.add(aDouble)
        return a1CData
    }

    /**
     * Estimated A1C from the average glucose value x:
     *
     * y = (x+77.3) / 35.6
     */
    private fun calculateEstA1cFromAvgGlucose(avgGlucose: Double): Double {
        return (avgGlucose + 77.3) / 35.6
    }

    /**
     * Mutable accumulator passed through a single reduce chain; the average is sum / count.
     */
    private class A1CData {
        val all: MutableList<Double> = ArrayList()
        var count: Int = 0
        var sum: Double = 0.toDouble()
    }

    companion object {
        private const val TAG = "PremiumA1C_Calculator"

        /**
         * With fewer readings than this, the estimate is shown as unknown.
         */
        private const val MINIMUM_CHECKIN_COUNT = 9
    }

}
