package com.tellalio.android.argus.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import java.lang.ref.WeakReference

/**
Similar to {@link java.util.Observable} in the sense that it uses the same {@link Observer} kind of observer
and its observers are similarly stored in a set. The observers are notified when <code>notifyObservers()</code>
is called but, unlike {@link java.util.Observable}, LooperAwareObservable always has setChanged() called
automatically.

The main difference vs {@link java.util.Observable} is that the observers are notified in the same {@link Looper}
with the one where they were added.

*/
class LooperAwareObservable<T> {

    /**
     * Insertion-ordered, so observers are notified in the order they were added; equality is by
     * observer alone, so each observer has one entry.
     */
    private val observers = LinkedHashSet<ObserverHandlerPair<T>>()

    fun addObserver(observer: Observer<T>, looper: Looper?) {
        // Falls back to the current thread's looper, then to the main looper
        var looper = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
        val handler = NotifyingHandler<T>(looper!!)
        val observerkHandlerEntry = ObserverHandlerPair(observer, handler)
        synchronized(this) {
            // An observer already present keeps its first looper; adding it again with another
            // looper changes nothing.
            if (observers.contains(observerkHandlerEntry)) return
            observers.add(observerkHandlerEntry)
        }
    }

    fun countObservers(): Int {
        return observers.size
    }

    @Synchronized
    fun deleteObserver(observer: Observer<T>) {
        // A null handler suffices here because equality and hash code depend only on the observer.
        val handleToCompare = ObserverHandlerPair<T>(observer, null)
        observers.remove(handleToCompare)
    }

    @Synchronized
    fun deleteObservers() {
        observers.clear()
    }

    fun notifyObservers(data: T) {
        var arrayLocal: ArrayList<Pair<Observer<T>?, NotifyingHandler<T>?>>? = null
        // Entries are copied under the lock and notified outside it, so an observer may add or
        // remove observers from update without a ConcurrentModificationException.
        synchronized(this) {
            val size = observers.size
            if (size > 0) {
                arrayLocal = ArrayList(size)
                val iterator = observers.iterator()
                while (iterator.hasNext()) {
                    val observerHandlerPair = iterator.next()
                    if (observerHandlerPair == null) {
                        iterator.remove()
                        continue
                    }

                    val observer=observerHandlerPair.observer
                    val hasHandler=observerHandlerPair.notifyingHandler!=null
                    // Entries whose observer has been garbage collected are pruned here.
                    if(observer==null||!hasHandler){
                        iterator.remove()
                        continue
                    }
                    Pair(observer,observerHandlerPair.notifyingHandler).let {
                        arrayLocal!!.add(it)
                    }
                }
            }
        }

        arrayLocal?.let {
            for (pair in it) {

                try {
                    val observer = pair.first
                    val handler = pair.second
                    // On the observer's own looper, update runs synchronously before this returns;
                    // otherwise it is posted and runs later on that looper.
                    if (handler!!.looper === Looper.myLooper()) {
                        observer!!.update(this, data)
                    } else {
                        handler.notifyObserver(Triplet(this, observer!!, data))
                    }
                } catch (ex: Throwable) {
                    Log.e(LOG_TAG, "Could not inform observer!", ex)
                }

            }
        }
    }

    /**
     * Pairs a weakly referenced observer with the NotifyingHandler that delivers
     * its notifications on the looper it was added with.
     *
     */
    private class ObserverHandlerPair<T>(observer: Observer<T>, val notifyingHandler: NotifyingHandler<T>?) {

        private val weakObserver: WeakReference<Observer<T>?> = WeakReference(observer)
        private var observerDebugInfo: String = "${observer.toString()}"
        /**
         * Captured at construction so the hash stays the same after the observer is collected,
         * keeping the entry findable in the set.
         */
        private val hashCode: Int = observer.hashCode()

        val observer: Observer<T>?
            get() {
                val observer = weakObserver.get()
                observer ?: let {
                    Log.w(
                        LOG_TAG, String.format("Observer %s has been garbage collected and " +
                                "will no longer receive notifications", observerDebugInfo)
                    )
                    observerDebugInfo = ""
                }
                return observer
            }


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            val otherObserver = when (other) {
                is Observer<*> -> @Suppress("UNCHECKED_CAST") other as Observer<T>
                is ObserverHandlerPair<*> -> @Suppress("UNCHECKED_CAST") other.observer as Observer<T>?
                else -> return false
            }
            // A collected observer equals only another collected one.
            return observer?.let{it == otherObserver}?: run{otherObserver == null}
        }

        override fun hashCode() = hashCode
    }

    private class NotifyingHandler<T>(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            // Zero is the only message code notifyObserver sends.
            if (msg.what == 0) {
                val observerDataPair = msg.obj as Triplet<LooperAwareObservable<T>, Observer<T>, T>
                observerDataPair.second.update(observerDataPair.first, observerDataPair.third)
            }
        }

        fun notifyObserver(observerDataPair: Triplet<LooperAwareObservable<T>, Observer<T>, T>) {
            this.sendMessage(obtainMessage(0, observerDataPair))
        }
    }

    companion object {
        private const val LOG_TAG = "LooperAwareObservable"
    }
}
