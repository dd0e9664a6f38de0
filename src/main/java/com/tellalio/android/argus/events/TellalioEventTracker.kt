/*
 * Sends analytics events to the events API one at a time and, when a send fails, stores the event
 * in a JSON cache file for a later batch retry. A failure does three things in order: it appends
 * the event to the cache, enqueues unique WorkManager work that needs a network connection, and
 * signals a subject throttled to two minutes whose subscriber posts the whole cache as one batch.
 * After a batch succeeds, the sent events are removed from the cache as it is re-read at that
 * moment. Every cache read or write first creates the file if it is missing, and does nothing if
 * that creation fails.
 */
package com.tellalio.android.argus.events

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.model.AnalyticsEvent
import com.tellalio.android.argus.api.model.EventsPostRequest
import com.tellalio.android.argus.files.FileDirectory
import com.tellalio.android.argus.files.FileDirectoryImpl
import com.tellalio.android.argus.serialization.GsonJsonServiceImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioObservable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.google.gson.JsonObject

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class TellalioEventTracker : EventTracker {
    companion object {
        private const val CACHED_EVENTS_SEND_WORK_NAME = "CACHED_EVENTS_SEND_WORK_NAME"
    }

    private val fileDirectory: FileDirectory = FileDirectoryImpl()
    private val jsonService = GsonJsonServiceImpl()
    private val CACHE_FILE_NAME = "TellalioEventTrackerCache"

    /**
     * The subject carries only a signal; its values are ignored, and each one just requests a
     * retry of the cache.
     */
    private val throttledEventsSender = PublishSubject.create<Any>()

    init {
        // Retry sending cached events at most once every two minutes
        val subscription: Observable<Any> = throttledEventsSender.throttleLast(2, TimeUnit.MINUTES)
        // throttleLast passes on only the latest signal in each two-minute window, so many
        // failures within one window lead to a single sendCachedEvents call.
        subscription.ioObservable()
            .subscribe({ sendCachedEvents() }
                , {
                    logOnError(it)
                    Log.d(CACHE_LOG_TAG, "Error when throttling ${it}")
                })
    }

    /**
     * Posts the current cache as one batch; an empty cache sends nothing.
     */
    fun sendCachedEvents() {
        val cachedEvents = readCachedEvents()

        if (cachedEvents.isNotEmpty()) {
            Log.d(CACHE_LOG_TAG, "Sending cached events... $cachedEvents")
            sendCachedEvents(cachedEvents)
        }
    }

    private fun sendCachedEvents(eventsToSend: List<AnalyticsEvent>) {
        // The whole list is serialized to one JSON string and sent inside a single
        // EventsPostRequest.
        val events = jsonService.toJson(eventsToSend)
        ApiProvider.EVENTS_API.postEvents(EventsPostRequest(events)).ioCompletable()
            .subscribe({
                    Log.d(CACHE_LOG_TAG, "Cached events sent. $eventsToSend")

                    // The cache is read again here instead of being cleared, so events cached
                    // while the request was in flight are kept; for example, sending [A, B] while
                    // C is added leaves [C].
                    val currentlyCachedEvents = readCachedEvents().toMutableList()
                    currentlyCachedEvents.removeAll(eventsToSend)

                    writeCachedEvents(currentlyCachedEvents)
                    Log.d(CACHE_LOG_TAG, "Remaining cached events... $currentlyCachedEvents")
                },
                {
                    Log.d(CACHE_LOG_TAG, "Error when sendCachedEvents ${it}")
                    // On failure the cache is left as it was, and the next attempt comes from a
                    // later throttle signal or the background work.
                    logOnError(it)
                })
    }

    override fun track(event: String) {
        track(event, null)
    }

    /**
     * details may be null; that is the path the single-argument track takes.
     */
    override fun track(event: String, details: JsonObject?) {
        val eventObject = AnalyticsEvent(event)
        eventObject.details = details
        sendSingleEvent(eventObject)
    }

    private fun sendSingleEvent(event: AnalyticsEvent) {
        val postSingleEvent = ApiProvider.EVENTS_API.postSingleEvent(event)
        Log.d(CACHE_LOG_TAG, "Trying to track event... $event")
        postSingleEvent.ioSingle().subscribe(
            {
                Log.d(CACHE_LOG_TAG, "Event sent ${event}")
            },
            {
                logOnError(it)
                // The event is cached before the throttle is signalled, so the batch send that
                // follows already includes it.
                cacheEvent(event)
                tryToSendThrottledEvents()
            })
    }

    private fun tryToSendThrottledEvents() {
        throttledEventsSender.onNext(Any())
    }

    private fun cacheEvent(event: AnalyticsEvent) {
        Log.d(CACHE_LOG_TAG, "Caching event... $event")
        val currentlyCachedEvents = readCachedEvents().toMutableList()
        currentlyCachedEvents.add(event)
        writeCachedEvents(currentlyCachedEvents)
        scheduleJobForBackgroundCachedEventsSend()
        Log.d(CACHE_LOG_TAG, "Cached event. Currently Cached Events $currentlyCachedEvents")
    }

    /**
     * REPLACE cancels any pending work with the same unique name and enqueues this one, so only
     * one background send waits at a time.
     */
    private fun scheduleJobForBackgroundCachedEventsSend() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val workRequest = OneTimeWorkRequest.Builder(BackgroundCachedEventsSendWorker::class.java)
            .setConstraints(constraints)
            .build()

        WorkManager
            .getInstance()
            .beginUniqueWork(CACHED_EVENTS_SEND_WORK_NAME,
                ExistingWorkPolicy.REPLACE, workRequest)
            .enqueue()
    }

    /**
     * Returns true when the file already exists or was just created with an empty list; false
     * makes the callers skip their read or write.
     */
    private fun createCacheFileIfNotExists() : Boolean {
        var fileExists = true
        if (!fileDirectory.fileExists(CACHE_FILE_NAME)) {
            fileExists = fileDirectory.createJsonFile(CACHE_FILE_NAME, mutableListOf<AnalyticsEvent>()).created
        }
        return fileExists
    }

    private fun writeCachedEvents(currentlyCachedEvents: MutableList<AnalyticsEvent>) {
        if (createCacheFileIfNotExists()) {
            fileDirectory.writeJsonToFile(CACHE_FILE_NAME, currentlyCachedEvents)
        }
    }

    private fun readCachedEvents() : List<AnalyticsEvent> {
        if (createCacheFileIfNotExists()) {
            // An empty file counts as no events, so no parse of empty content is attempted.
            if (fileDirectory.isFileEmpty(CACHE_FILE_NAME)) {
                return listOf<AnalyticsEvent>()
            }

            // Logs the raw file contents on every cache read.
            debugCacheFileContents()

            // Read as an array type because a generic List class cannot be passed here; a null
            // result becomes an empty list.
            return fileDirectory.readJsonFile(CACHE_FILE_NAME, Array<AnalyticsEvent>::class.java)?.toList()
                ?: listOf<AnalyticsEvent>()
        }

        return listOf<AnalyticsEvent>()
    }

    private fun debugCacheFileContents() {
        Log.d(CACHE_LOG_TAG, "Cache file contents: ${fileDirectory.readFile(CACHE_FILE_NAME)}")
    }

    /**
     * Wraps the message in ErrorBody so the details JSON carries it under "exception", then tracks
     * it under a fixed event name.
     */
    fun trackHeartRateMeasurementCameraErrorEvent(details: String) {
        val errorBody = ErrorBody(details = details)
        track("heartrate_measurement_camera_error", jsonService.toJsonObject(errorBody))
    }
}
