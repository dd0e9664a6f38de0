/*
 * Holds a list of collection adapter observers, rejects null, duplicate and unknown observers with
 * exceptions, and calls every observer in turn when changes are announced. A lock on the list
 * covers register, unregister and both notify methods.
 */
package hell.views;

import java.util.ArrayList;

/**
 * Keeps the observers of a collection adapter and tells them of changes, last registered first.
 */
public class DataSetObservable {

    private final ArrayList<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    public void registerObserver(DataSetObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        // Observer callbacks run while this same lock is held, during notification.
        synchronized (mObservers) {
            // Rejecting duplicates means each observer hears each notification exactly once.
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(DataSetObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            // indexOf matches by equals, the same test that contains uses when registering.
            int index = mObservers.indexOf(observer);
            if (index == -1) {
                throw new IllegalStateException("Observer " + observer + " was not registered.");
            }
            mObservers.remove(index);
        }
    }

    public void notifyChanged() {
        synchronized (mObservers) {
            // Walks backwards so an observer may unregister itself while being told.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }

    public void notifyInvalidated() {
        synchronized (mObservers) {
            // The same backward walk as notifyChanged, for the same reason.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onInvalidated();
            }
        }
    }
}
