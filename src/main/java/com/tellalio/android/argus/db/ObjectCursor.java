package com.tellalio.android.argus.db;

import java.io.Closeable;
import java.util.Collection;

/**
 * Provides similar functionality to those of 
 * an Android Cursor, except that records are streamed as java objects
 * into dedicated record object classes rather than a flat collection
 * of Bytes.
 * 
 *
 * @param <T> the object type.
 * @param <E> the object key type (i.e. Generic Key<T> - could be a Long or any other object type)
 */
public interface ObjectCursor<T, E> extends Closeable {
    int getCount();
    T getObjectAtPosition(int position);
    /**
     * Holds the cursor's data observer. The adapters set themselves here and pass null when a
     * cursor is swapped out, so they stop getting its events.
     */
    void setObjectCursorDataObserver(ObjectCursorDataObserver<T, E> anObserver);
    ObjectCursorDataObserver<T, E> getObjectCursorDataObserver();
    
    void close();
    boolean isClosed();
    
    ObjectDatabase.OnObjectDatabaseChangeListener<E> getObjectDatabaseChangeListener();
    
    /**
     * Similar to <code>DataSetObserver</code>, <code>ObjectCursorDataObserver</code>
     * allows cursors to be registered as observers of data set changes after changes,
     * deletions or additions were performed on the underlying data base.
     * 
     *
     * @param <T> the object type.
     * @param <E> the object key type (i.e. Generic Key<T> - could be a Long or any other object type)
     */
    public static interface ObjectCursorDataObserver<T, E> {
        /**
         * aColl holds the keys (type E) of the records that were added, removed or changed.
         */
        public void onDataAdded (ObjectCursor<T, E> aCursor, Collection<E> aColl);
        public void onDataRemoved (ObjectCursor<T, E> aCursor, Collection<E> aColl);
        public void onDataChanged (ObjectCursor<T, E> aCursor, Collection<E> aColl);
    }
}
