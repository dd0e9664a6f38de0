package com.tellalio.android.argus.events

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Run by WorkManager once the device is online: sends the events TellalioEventTracker cached
 * while they could not be posted. The tracker removes the sent ones from its cache itself.
 */
class BackgroundCachedEventsSendWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        TellalioEventTracker().sendCachedEvents()
        return Result.success()
    }
}
