package com.tellalio.android.argus.db;

import android.content.Context;

import com.tellalio.android.argus.utils.Log;

import hell.views.CollectionAdapter;
import hell.views.CollectionView;
import hell.views.DataSetObservable;
import hell.views.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * An adapter that exposes data of an {@link ObjectDatabase} to 
 * a {@link CollectionView} through a {@link CollectionAdapter}.
 * 
 *
 * @param <T> the object type.
 * @param <E> the object key type (i.e. Generic Key<T> - could be a Long or any other object type)
 */
public abstract class ObjectCursorCollectionAdapter<T, E> implements CollectionAdapter, ObjectCursor.ObjectCursorDataObserver<T, E> {
    
    private static final String LOG_TAG = "ObjectCursorCollectionAdapter";
    
    protected Context mContext;
    protected ObjectCursor<T, E> mCursor;
    protected boolean mDataValid;
    protected WeakReference<CollectionView> mWeakCollectionView;
    
    /**
     * Holds the observers added through registerDataSetObserver. They are told of cursor swaps and
     * of data callbacks.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public ObjectCursorCollectionAdapter (Context aContext, ObjectCursor<T, E> aCursor) {
        super();
        init(aContext, aCursor);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    @Override
    public int getSectionsCount() {
    	// All records are shown in a single section.
    	return 1;
    }

    @Override
    public void onDataAdded (ObjectCursor<T, E> aCursor, Collection<E> aColl) {
        Log.d(LOG_TAG, "Called ObjectCursorDataObserver.onDataAdded(ObjectCursor, List)!");
        // Data changes are not applied in place. isDataValid() stays false until a different open
        // cursor is swapped in.
        this.mDataValid = false;
        mDataSetObservable.notifyInvalidated();
    }
    
    @Override
    public void onDataChanged (ObjectCursor<T, E> aCursor, Collection<E> aColl) {
        Log.d(LOG_TAG, "Called ObjectCursorDataObserver.onDataChanged(ObjectCursor, List)!");
        this.mDataValid = false;
        mDataSetObservable.notifyInvalidated();
    }
    
    @Override
    public void onDataRemoved (ObjectCursor<T, E> aCursor, Collection<E> aColl) {
        Log.d(LOG_TAG, "Called ObjectCursorDataObserver.onDataRemoved(ObjectCursor, List)!");
        this.mDataValid = false;
        mDataSetObservable.notifyInvalidated();
    }
    
    protected void init (Context aContext, ObjectCursor<T, E> aCursor) {
        boolean hasCursor = (aCursor != null);
        this.mCursor = aCursor;
        // A cursor that is already closed counts as no data. Only a non-null cursor gets this
        // adapter as its observer.
        this.mDataValid = hasCursor && (!aCursor.isClosed());
        this.mContext = aContext;
        if (hasCursor) {
            this.mCursor.setObjectCursorDataObserver(this);
        }
    }
    
    @Override
    public boolean isDataValid() {
        return this.mDataValid;
    }
    
    public ObjectCursor<T, E> getObjectCursor() {
        return this.mCursor;
    }
    
    /**
     * Change the underlying cursor to a new cursor. If there is an
     * existing cursor it will be closed.
     *
     * @param cursor The new cursor to be used
     */
    public void changeCursor(ObjectCursor<T, E> cursor) {
        ObjectCursor<T, E> old = swapCursor(cursor);
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(ObjectCursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public ObjectCursor<T, E> swapCursor(ObjectCursor<T, E> newCursor) {
        if (newCursor == mCursor) {
            // Returning null for the same instance keeps changeCursor() from closing the cursor
            // still in use.
            return null;
        }
        ObjectCursor<T, E> oldCursor = mCursor;
        if (oldCursor != null) {
            // Detaches the old cursor so its later changes no longer invalidate this adapter.
            oldCursor.setObjectCursorDataObserver(null);
        }
        mCursor = newCursor;
        if (newCursor != null && !newCursor.isClosed()) {
            newCursor.setObjectCursorDataObserver(this);
            // The flag is set before notifying, so observers that check isDataValid() see true.
            mDataValid = true;
            mDataSetObservable.notifyChanged();
        } else {
            mDataValid = false;
            // notify the observers about the lack of a data set
            mDataSetObservable.notifyInvalidated();
        }
        return oldCursor;
    }

}
