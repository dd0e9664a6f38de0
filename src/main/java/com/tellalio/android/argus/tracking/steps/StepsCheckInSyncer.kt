/*
 * Hands a day's step data to the check-ins sync service. The Default implementation packs its
 * arguments into AsyncStepsUpdater.Params and queues an AsyncStepsUpdater on one shared
 * single-thread executor. As a result, updates from every instance run one after another in the
 * order they were submitted.
 */
package com.tellalio.android.argus.tracking.steps

import android.content.Context
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import java.util.SortedMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

interface StepsCheckInSyncer {

    fun sync(timestampInDays: Long,
             startTimestamp: Long,
             endTimestamp: Long,
             todayStepsCount: Int,
             stepSpansData: SortedMap<Long, StepSpanData>?,
             live: Boolean,
             postExecuteListener: AsyncStepsUpdater.ActionListener? = null)

    class Default(context: Context,
                  private val syncService: ICheckInsSyncService?) : StepsCheckInSyncer {

        // Only the application context goes into the params, so a queued update keeps no reference
        // to the context the caller passed in.
        private val applicationContext = context.applicationContext

        override fun sync(timestampInDays: Long,
                          startTimestamp: Long,
                          endTimestamp: Long,
                          todayStepsCount: Int,
                          stepSpansData: SortedMap<Long, StepSpanData>?,
                          live: Boolean,
                          postExecuteListener: AsyncStepsUpdater.ActionListener?) {
            // With a zero day timestamp or no bound service, the call does nothing and the
            // listener is never invoked.
            if (timestampInDays != 0L && syncService != null) {
                val params = AsyncStepsUpdater.Params()
                params.listener = postExecuteListener
                params.context = applicationContext
                params.syncService = syncService
                params.timeStampInDays = timestampInDays
                params.startTime = startTimestamp
                params.endTime = endTimestamp
                params.todayStepsCount = todayStepsCount
                params.stepsData = stepSpansData
                params.live = live

                AsyncStepsUpdater(params).executeOnExecutor(SEQUENCED_EXECUTOR)
            }
        }

        companion object {

            private val SEQUENCED_EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor {
                Thread(it, "StepCounter sequenced executor")
            }
        }
    }
}
