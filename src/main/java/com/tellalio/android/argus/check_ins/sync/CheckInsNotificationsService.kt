/*
 * Keeps one shared registry of check-in change listeners and another of pending-sync count
 * listeners. Each listener is held through a SoftReference and paired with the Handler that runs
 * its callbacks. Callers register and unregister listeners, take a snapshot of live change
 * listeners with newLocalDispatchList, then pass that snapshot to dispatchNotification; count
 * changes take their snapshot internally. Snapshot and removal walks drop entries whose reference
 * was cleared, and every callback is posted to its Handler instead of running on the dispatching
 * thread.
 */
package com.tellalio.android.argus.check_ins.sync

import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.db.ObjectDatabase.OnObjectDatabaseChangeListener
import com.tellalio.android.argus.utils.Log
import java.lang.ref.SoftReference

class CheckInsNotificationsService private constructor() {
	companion object {
		/**
		 * This is the single instance; the private constructor stops callers from creating others.
		 */
		val instance = CheckInsNotificationsService()
	}

    private val LOG_TAG = "CheckInsNotificationsService"

    /**
     * Access is guarded by synchronizing on the list itself. Entries whose referent was cleared
     * stay in the list until the next snapshot or removal walk.
     */
    private val weakListenersList =
        java.util.ArrayList<Pair<SoftReference<OnObjectDatabaseChangeListener<ICheckIn>>, Handler>>()

    /**
     * Follows the same locking and pruning rules as weakListenersList, but for pending-sync count
     * listeners and locked on this list.
     */
    private val weakCountListenersList =
        java.util.LinkedList<Pair<SoftReference<CheckInsSyncService.OnPendingSyncCheckInsCountListener>, Handler>>()


    /**
     * Returns a new list of strong references, so callers can dispatch outside the lock, and
     * prunes cleared entries while holding it. With three registered entries, one of them cleared,
     * it returns two pairs and leaves two in the registry.
     */
    fun newLocalDispatchList(): List<Pair<OnObjectDatabaseChangeListener<ICheckIn>, Handler>> {
        val targetList =
            java.util.LinkedList<Pair<OnObjectDatabaseChangeListener<ICheckIn>, Handler>>()
        synchronized(weakListenersList) {
            val iter = weakListenersList.listIterator()
            while (iter.hasNext()) {
                val item = iter.next()
                val holderObject = item.first.get()
                if (holderObject != null) {
                    targetList.add(Pair(holderObject, item.second))
                } else {
                    iter.remove()
                }
            }
        }
        return targetList
    }

    /**
     * Works like newLocalDispatchList but for count listeners, and only
     * dispatchPendingObjectsCountChangedNotification calls it.
     */
    private fun newLocalPendingCountDispatchList(): List<Pair<CheckInsSyncService.OnPendingSyncCheckInsCountListener, Handler>> {
        val targetList =
            java.util.LinkedList<Pair<CheckInsSyncService.OnPendingSyncCheckInsCountListener, Handler>>()
        synchronized(weakCountListenersList) {
            val iter = weakCountListenersList.listIterator()
            while (iter.hasNext()) {
                val item = iter.next()
                val holderObject = item.first.get()
                if (holderObject != null) {
                    targetList.add(Pair(holderObject, item.second))
                } else {
                    iter.remove()
                }
            }
        }
        return targetList
    }


    /**
     * Every listener in the queue gets the same checkIns list on its own Handler. The SyncAction
     * picks added, changed or removed, and any other value posts a callback that does nothing.
     */
    fun dispatchNotification(dispatchQueue: Collection<Pair<OnObjectDatabaseChangeListener<ICheckIn>, Handler>>, checkIns: List<ICheckIn>, syncAction: SyncAction) {
        for (pair in dispatchQueue) {
            val listener = pair.first
            val handler = pair.second
            handler.post {
                when (syncAction) {
                    SyncAction.INSERT -> listener.onObjectsAdded(checkIns)
                    SyncAction.UPDATE -> listener.onObjectsChanged(checkIns)
                    SyncAction.DELETE -> listener.onObjectsRemoved(checkIns)
                    else -> {}
                }
            }
        }
    }


    /**
     * A null listener is ignored. A caller on a Looper other than the main one gets callbacks
     * through a new Handler on that Looper; the main thread or a thread without a Looper uses
     * alternateHandler. Adding the same listener twice creates two entries, so it is notified
     * twice.
     */
    fun addOnCheckInsChangeListener(listener: OnObjectDatabaseChangeListener<ICheckIn>?, alternateHandler: Handler) {
        var handler = alternateHandler
        if (listener != null) {
            val callerLooper = Looper.myLooper()
            if (callerLooper != null && callerLooper != Looper.getMainLooper()) {
                handler = Handler(callerLooper)
            }
            synchronized(weakListenersList) { weakListenersList.add(Pair(SoftReference(listener), handler)) }
        }
    }


    fun removeOnCheckInsChangeListener(listener: OnObjectDatabaseChangeListener<ICheckIn>?) {
        if (listener != null) {
            Log.d(LOG_TAG, "removeOnCheckInsChangeListener")
            synchronized(weakListenersList) {
                val iter = weakListenersList.listIterator()
                while (iter.hasNext()) {
                    val item = iter.next()
                    val holderObject = item.first.get()
                    if (holderObject == null) {
                        iter.remove()
                    } else {
                        // Matches by identity, so an equal but distinct object stays registered.
                        // Every entry for this listener is removed, along with any cleared entries
                        // met along the way.
                        if (listener === holderObject) {
                            iter.remove()
                        }
                    }
                }
            }
        }
    }

    // notifications stuff

    fun addOnPendingSyncCheckInsCountListener(listener: CheckInsSyncService.OnPendingSyncCheckInsCountListener?, alternateHandler: Handler) {
        // The Handler is chosen by the same Looper rule as in addOnCheckInsChangeListener.
        var handler = alternateHandler
        if (listener != null) {
            Log.d(LOG_TAG, "addOnPendingSyncCheckInsCountListener")

            val callerLooper = Looper.myLooper()
            if (callerLooper != null && callerLooper != Looper.getMainLooper()) {
                handler = Handler(callerLooper)
            }
            synchronized(weakCountListenersList) { weakCountListenersList.add(Pair(SoftReference(listener), handler)) }

        }
    }

    /**
     * A null listener is ignored. Otherwise every entry for this listener is removed by identity,
     * and cleared references are pruned along the way.
     */
    fun removeOnPendingSyncCheckInsCountListener(listener: CheckInsSyncService.OnPendingSyncCheckInsCountListener?) {
        if (listener != null) {
            Log.d(LOG_TAG, "removeOnPendingSyncCheckInsCountListener")
            synchronized(weakCountListenersList) {
                val iter = weakCountListenersList.listIterator()
                while (iter.hasNext()) {
                    val item = iter.next()
                    val holderObject = item.first.get()
                    if (holderObject == null) {
                        iter.remove()
                    } else {
                        if (listener === holderObject) {
                            iter.remove()
                        }
                    }
                }
            }
        }
    }

    /**
     * Each posted callback captures this count, so every listener receives the value passed here
     * even if later calls follow before the Handler runs.
     */
    fun dispatchPendingObjectsCountChangedNotification(count: Int) {
        val dispatchQueue = newLocalPendingCountDispatchList()


        for (pair in dispatchQueue) {
            val listener = pair.first
            val handler = pair.second
            handler.post { listener.onPendingSyncCheckInsCountChanged(count) }
        }
    }
}
