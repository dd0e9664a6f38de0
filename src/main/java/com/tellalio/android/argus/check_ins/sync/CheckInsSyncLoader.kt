package com.tellalio.android.argus.check_ins.sync

import android.os.Handler
import android.os.Looper
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIns
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.CheckInsRequest
import com.tellalio.android.argus.check_ins.CheckInsDatabase
import com.tellalio.android.argus.check_ins.CheckInsDatabaseProvider
import com.tellalio.android.argus.utils.Log
import java.util.LinkedList
import java.util.concurrent.ExecutorService

/**
 * A class which acts as an abstraction layer which makes it easier to load check ins even older than
 * the ones stored up to the moment in the database.
 *
 * The methods of this class take the request parameters, the looper where the
 * [OnLoadResultsListener] methods should be triggered on, and the listener itself.
 */
class CheckInsSyncLoader(
    private val executorService: ExecutorService,
    private val syncTimeScopeService: SyncTimeScopeService,
    private val checkInsNotificationsService: CheckInsNotificationsService,
    private val checkInsDatabaseProvider: CheckInsDatabaseProvider)
{
    private val LOG_TAG: String = "CheckInsSyncLoader"

    /**
     * Session is non-null here, so there is no failure path before the request runs. The result
     * updates every sync scope field (see InitialLoadCheckInsRunnable).
     */
    fun performInitialLoad(limit: Int, session: Session, onLoadResultsListener: OnLoadResultsListener?, looper: Looper)
    {
        val initialCheckInsRequest = CheckInsRequestFactory.createInitialLoad(session, limit)
        val loadCheckInsRunnable = InitialLoadCheckInsRunnable(initialCheckInsRequest, onLoadResultsListener, looper)
        executorService.execute(loadCheckInsRunnable)
    }

    /**
     * Loads all check ins, including deleted ones, modified after 0.
     *
     * @param session The session to be used while performing the API load by the checkins syncer.
     * @param looper The looper where the listener should be called from.
     * @param onLoadResultsListener The listener to be contacted upon completion. Can be null and
     * then the developer will be forced to receive the results via an observer interface.
     */
    fun load(session: Session?, looper: Looper, onLoadResultsListener: OnLoadResultsListener?)
    {
        if (session == null)
        {
            onSessionNull(onLoadResultsListener)
            return
        }

        // No limit is set, so with modifiedAfter 0 this asks for every check-in of these types,
        // deleted ones included. The runnable only advances modifiedAfter in the sync scope.
        val loadCheckinsRequest = CheckInsRequest.Builder()
            .setSession(session)
            .setType("steps,consumedcalories,glucose,a1c,activity,bloodpressure,medicine,weight,ketones")
            .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE)
            .setIncludeDeleted(true)
            .setModifiedAfter(0L)
            .build()

        val loadCheckInsRunnable = LoadNewerCheckInsRunnable(loadCheckinsRequest, onLoadResultsListener, looper)
        executorService.execute(loadCheckInsRunnable)
    }

    /**
     * Loads the [limit] newest events of the synced types from the backend. If there are more
     * than [limit] events missing, this call will need to be performed a lot of times (until
     * [CheckIns.hasMore] returns false.
     *
     * @param session The session to be used when doing the API call.
     * @param limit The maximum amount of check ins to be retrieved at once.
     * @param modifiedAfter The timestamp of when the last check in was modified. The next available
     * ones will automatically be selected by the backend. The first oneshould be used in the first
     * call and each next check ins should be modified last timestamp instead (preparation for paging).
     * @param looper The looper where the listener should be called from.
     * @param onLoadResultsListener The listener to be contacted upon completion. Can be null and
     * then the developer will be forced to receive the results via an observer interface
     * (listening directly to the database).
     */
    fun loadNewest(session: Session?, limit: Int, modifiedAfter: Long, looper: Looper, onLoadResultsListener: OnLoadResultsListener?)
    {
        if (session == null)
        {
            onSessionNull(onLoadResultsListener)
            return
        }

        val newestCheckInsRequest = CheckInsRequest.Builder()
            .setSession(session)
            .setType("steps,consumedcalories,glucose,a1c,activity,bloodpressure,medicine,weight,ketones")
            .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE)
            .setIncludeDeleted(true)
            .setLimit(limit)
            .setModifiedAfter(modifiedAfter)
            .build()

        // The newest modification seen becomes the stored modifiedAfter. A caller can pass it as
        // the next modifiedAfter to page forward until hasMore is false.
        val loadNewestCheckInsRunnable = LoadNewerCheckInsRunnable(newestCheckInsRequest, onLoadResultsListener, looper)
        executorService.execute(loadNewestCheckInsRunnable)
    }

    fun loadOlder(session: Session?, types: String?, limit: Int, timestampBefore: Long, looper: Looper, onLoadResultsListener: OnLoadResultsListener?)
    {
        if (session == null)
        {
            onSessionNull(onLoadResultsListener)
            return
        }

        // Unlike the other loads, includeDeleted is not set, and the types come from the caller
        // rather than the fixed sync list.
        val olderCheckInsRequest = CheckInsRequest.Builder()
            .setSession(session)
            .setType(types)
            .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE)
            .setLimit(limit)
            .setTimestampBefore(timestampBefore)
            .build()

        val loadOlderCheckInsRunnable = LoadOlderCheckInsRunnable(olderCheckInsRequest, onLoadResultsListener, looper)
        executorService.execute(loadOlderCheckInsRunnable)
    }

    /**
     * The listener is called at once on the calling thread, not on the looper, with a null request
     * because none was built.
     */
    private fun onSessionNull(onLoadResultsListener: OnLoadResultsListener?)
    {
        val error = APIException("Could not download check ins - no active session!")
        Log.w(LOG_TAG, "Could not download check ins - no active session!", error)
        onLoadResultsListener?.onLoadResultsFailure(null, error)
    }

    private inner class InitialLoadCheckInsRunnable(request: CheckInsRequest, listener: OnLoadResultsListener?, looper: Looper) : LoadCheckInsRunnable(request, listener, looper)
    {
        /**
         * Widens the stored timestamp range to cover every fetched check-in, moves modifiedAfter
         * to the newest modification and takes canLoadOlder from hasMore. For example, scope
         * 1000..2000 with check-ins at 800 and 2500 becomes 800..2500.
         */
        override fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns)
        {
            // mSuccess is non-null here because this method is only called after a response
            // was received.
            val canLoadOlder = mSuccess!!.hasMore()
            var timestampBefore = oldSyncTimeScope.timestampBefore
            var timestampAfter = oldSyncTimeScope.timestampAfter
            var modifiedAfter = oldSyncTimeScope.modifiedAfter

            for (currentCheckIn in checkIns.checkIns)
            {
                val currentModified = currentCheckIn.modified
                val currentTimestamp = currentCheckIn.timeStamp

                if (currentTimestamp < timestampBefore)
                {
                    timestampBefore = currentTimestamp
                }

                if (currentTimestamp > timestampAfter)
                {
                    timestampAfter = currentTimestamp
                }

                // Check-ins without a modification time leave modifiedAfter unchanged.
                if (currentModified != null && currentModified > modifiedAfter)
                {
                    modifiedAfter = currentModified
                }
            }

            val newSyncTimeScope = SyncTimeScope(timestampBefore, timestampAfter, modifiedAfter, canLoadOlder)
            syncTimeScopeService.set(newSyncTimeScope)
        }
    }

    private inner class LoadNewerCheckInsRunnable(request: CheckInsRequest, listener: OnLoadResultsListener?, looper: Looper) : LoadCheckInsRunnable(request, listener, looper)
    {
        /**
         * Only modifiedAfter moves forward; the timestamp range and canLoadOlder are carried over
         * unchanged.
         */
        override fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns)
        {
            var modifiedAfter = oldSyncTimeScope.modifiedAfter

            for (currentCheckIn in checkIns.checkIns)
            {
                val currentModified = currentCheckIn.modified

                if (currentModified != null && currentModified > modifiedAfter)
                {
                    modifiedAfter = currentModified
                }
            }

            val newSyncTimeScope = SyncTimeScope(oldSyncTimeScope.timestampBefore, oldSyncTimeScope.timestampAfter, modifiedAfter, oldSyncTimeScope.canLoadOlder)
            syncTimeScopeService.set(newSyncTimeScope)
        }
    }

    private inner class LoadOlderCheckInsRunnable(request: CheckInsRequest, listener: OnLoadResultsListener?, looper: Looper) : LoadCheckInsRunnable(request, listener, looper)
    {
        /**
         * Widens the timestamp range and replaces canLoadOlder with the response's hasMore,
         * keeping modifiedAfter. For example, before=800 and a page reaching 500 gives before=500.
         */
        override fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns)
        {
            val canLoadOlder = mSuccess?.hasMore()
            var timestampBefore = oldSyncTimeScope.timestampBefore
            var timestampAfter = oldSyncTimeScope.timestampAfter

            for (currentCheckIn in checkIns.checkIns)
            {
                val currentTimestamp = currentCheckIn.timeStamp

                if (currentTimestamp < timestampBefore)
                {
                    timestampBefore = currentTimestamp
                }

                if (currentTimestamp > timestampAfter)
                {
                    timestampAfter = currentTimestamp
                }
            }

            val modifiedAfter = oldSyncTimeScope.modifiedAfter
            val newSyncTimeScope = SyncTimeScope(timestampBefore, timestampAfter, modifiedAfter, canLoadOlder!!)
            syncTimeScopeService.set(newSyncTimeScope)
        }
    }

    /**
     * Each instance runs twice. The first run is on the executor and calls the API and writes the
     * database. Then, only when there is a listener, it is posted to mLooper with mDeliveryMode
     * set to report the outcome.
     */
    private abstract inner class LoadCheckInsRunnable(internal val mRequest: CheckInsRequest, internal val mOnLoadResultsListener: OnLoadResultsListener?, looper: Looper?) : Runnable
    {
        internal var mSuccess: CheckIns? = null

        internal var mFailure: APIException? = null

        internal var mDeliveryMode: Boolean = false

        // Results are reported on the main thread when no looper is given.
        internal var mLooper: Looper = looper ?: Looper.getMainLooper()

        override fun run()
        {
            // The second run happens on the looper and delivers the result to the listener.
            if (mDeliveryMode)
            {
                if (mOnLoadResultsListener == null)
                {
                    return
                }

                if (mFailure != null)
                {
                    mOnLoadResultsListener.onLoadResultsFailure(mRequest, mFailure!!)
                }
                else if (mSuccess != null)
                {
                    mOnLoadResultsListener.onLoadResultsSuccess(mRequest, mSuccess!!)
                }
                else
                {
                    // Reached when neither a result nor an error was recorded, for example when
                    // the API returned null while no database was available.
                    mOnLoadResultsListener.onLoadResultsFailure(mRequest, APIException(UnknownError()))
                }

                return
            }

            try
            {
                mSuccess = API.getInstance().callRequest(mRequest) as CheckIns?

                var checkInsDatabase: CheckInsDatabase? = null
                // Locks on the loader so that reading and rewriting the sync scope does not
                // interleave with another load on the executor. The database writes below run
                // outside the lock.
                val checkIns = synchronized(this@CheckInsSyncLoader)
                {
                    val currentSyncTimeScope = syncTimeScopeService.get()
                    checkInsDatabase = checkInsDatabaseProvider.requestDatabaseBlocking()

                    // An unavailable database or an empty response stores nothing, but mSuccess is
                    // still delivered as a success. An empty page still updates the sync scope.
                    if (checkInsDatabase == null || mSuccess!!.checkIns.isNullOrEmpty())
                    {
                        if (checkInsDatabase != null && currentSyncTimeScope != null && mSuccess!!.checkIns != null)
                        {
                            updateSyncTimeScope(currentSyncTimeScope, mSuccess!!)
                        }

                        null
                    }
                    else
                    {
                        // When no scope is stored yet, none is created.
                        if (currentSyncTimeScope != null)
                        {
                            updateSyncTimeScope(currentSyncTimeScope, mSuccess!!)
                        }

                        mSuccess!!.checkIns
                    }
                }

                if (checkIns != null)
                {
                    // Divide check ins into deleted check ins and regular ones.
                    val deletedList = LinkedList<ICheckIn>()
                    val normalList = LinkedList<ICheckIn>()

                    for (checkIn in checkIns)
                    {
                        if (checkIn.isDeleted)
                        {
                            deletedList.add(checkIn)
                        }
                        else
                        {
                            normalList.add(checkIn)
                        }
                    }

                    val successfulList = LinkedList<ICheckIn>()
                    val removedList = LinkedList<ICheckIn>()

                    if (!normalList.isEmpty())
                    {
                        // Partial saves are only logged; whatever the database reports as stored
                        // is still dispatched.
                        val currentOperationChecksums = checkInsDatabase?.put(normalList)
                        if (currentOperationChecksums == null || currentOperationChecksums.size != normalList.size)
                        {
                            Log.w(LOG_TAG, "Could not put data into database!\nDownloaded data:\n$normalList\n\nSaved data:\n$currentOperationChecksums")
                        }

                        if (currentOperationChecksums != null)
                        {
                            successfulList.addAll(currentOperationChecksums)
                        }
                    }

                    if (!deletedList.isEmpty())
                    {
                        // checkInsDatabase is non-null here, since checkIns is only non-null when
                        // the database was obtained.
                        val currentOperationChecksums = checkInsDatabase!!.delete(deletedList)
                        if (currentOperationChecksums.size != deletedList.size)
                        {
                            Log.w(LOG_TAG, "Could not delete data from database!\nDownloaded data:\n$deletedList\n\nSaved data:\n$currentOperationChecksums")
                        }

                        removedList.addAll(currentOperationChecksums)
                    }

                    // Dispatch the stored changes to the local check ins observers.
                    if (!successfulList.isEmpty())
                    {
                        // Stored check-ins go out as inserted, deleted ones as removed.
                        val observers = checkInsNotificationsService.newLocalDispatchList()
                        checkInsNotificationsService.dispatchNotification(observers, successfulList, SyncAction.INSERT)
                    }
                    if (!removedList.isEmpty())
                    {
                        checkInsNotificationsService.dispatchNotification(checkInsNotificationsService.newLocalDispatchList(), removedList, SyncAction.DELETE)
                    }
                }
            }
            catch (error: APIException)
            {
                mFailure = error
                Log.w(LOG_TAG, "API error while downloading data!", error)
            }
            catch (error: Throwable)
            {
                mFailure = APIException(error)
                Log.w(LOG_TAG, "Unknown error while downloading data!", error)
            }

            // Set before posting so the posted run takes the delivery branch instead of loading
            // again. Without a listener nothing is posted, and results show only through the
            // database and notifications.
            mDeliveryMode = true

            if (mOnLoadResultsListener != null)
            {
                Handler(mLooper).post(this)
            }
        }

        /**
         * A method which does specific check ins subclass work -> the sync time scope update.
         *
         * @param oldSyncTimeScope The newest cached sync time scope.
         * @param checkIns The newest loaded check ins from the server. Do not confuse this with
         * the database check ins!
         */
        protected abstract fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns)
    }
}
