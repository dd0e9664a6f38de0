package com.tellalio.android.argus.db;

import java.util.List;

/**
 * A store of objects of one type: queried through {@link ObjectCursor}s and written in batches.
 * Each write returns the objects that were written.
 *
 * @param <T> the object type.
 */
public interface ObjectDatabase<T> {

    ObjectCursor<T, T> queryAll();

    Number[] queryStatistics(Statistic[] statistics);

    boolean put(T object);

    List<T> put(List<T> objects);

    boolean insert(T object);

    List<T> insert(List<T> objects);

    boolean update(T object);

    List<T> update(List<T> objects);

    boolean delete(T object);

    List<T> delete(List<T> objects);

    void clear();

    /**
     * Told of the objects added, changed or removed in the database.
     *
     * @param <E> the object type.
     */
    interface OnObjectDatabaseChangeListener<E> {
        void onObjectsAdded(List<E> objects);

        void onObjectsChanged(List<E> objects);

        void onObjectsRemoved(List<E> objects);
    }
}
