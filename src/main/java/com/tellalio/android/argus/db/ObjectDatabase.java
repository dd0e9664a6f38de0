package com.tellalio.android.argus.db;

import java.util.List;

/**
 * A database whose records are java objects (rather than rows), read through
 * {@link ObjectCursor}s.
 *
 * @param <T> the object type.
 */
public interface ObjectDatabase<T> {

    /**
     * Notified after objects were added to, changed in or removed from the database.
     *
     * @param <E> the object type.
     */
    interface OnObjectDatabaseChangeListener<E> {
        void onObjectsAdded(List<E> objects);
        void onObjectsChanged(List<E> objects);
        void onObjectsRemoved(List<E> objects);
    }
}
