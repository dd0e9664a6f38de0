package com.tellalio.android.argus.db;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellalio.android.argus.utils.Log;

import java.util.Collection;

/**
 * An adapter that exposes data of an {@link ObjectDatabase} to 
 * a {@link android.widget.Adapter}. This can be used for {@link android.widget.ListAdapter}
 * and other standard android adapter implementations.
 * 
 *
 * @param <T> the object type.
 * @param <E> the object key type (i.e. Generic Key<T> - could be a Long or any other object type)
 */
public abstract class ObjectCursorAdapter<T, E> extends BaseAdapter implements ObjectCursor.ObjectCursorDataObserver<T, E> {
    
    private static final String LOG_TAG = "ObjectCursorAdapter";
    
    protected Context mContext;
    protected ObjectCursor<T, E> mCursor;
    /**
     * False when there is no cursor, when the cursor was closed at the time it was set, or after
     * any observer callback. Once false, it becomes true again only when a different open cursor
     * is swapped in.
     */
    protected boolean mDataValid;
    
    public ObjectCursorAdapter (Context aContext, ObjectCursor<T, E> aCursor) {
        super();
        init(aContext, aCursor);
    }
    
    protected void init (Context aContext, ObjectCursor<T, E> aCursor) {
        boolean hasCursor = (aCursor != null);
        this.mCursor = aCursor;
        // A cursor that is already closed counts as no data.
        this.mDataValid = hasCursor && (!aCursor.isClosed());
        this.mContext = aContext;
        if (hasCursor) {
            // Registers this adapter as the cursor's observer, so later data changes invalidate
            // it.
            this.mCursor.setObjectCursorDataObserver(this);
        }
    }
    
    public abstract void bindView (View aView, Context aContext, T aCursorObject, int aPosition);
    public abstract View newView (Context aContext, int aPosition, ViewGroup aParent);
    
    protected boolean isDataValid() {
        return this.mDataValid;
    }

    public ObjectCursor<T, E> getObjectCursor() {
        return this.mCursor;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public int getCount() {
        ObjectCursor<T, E> cursor = getObjectCursor();
        // Returns 0 without touching the cursor while invalid, so list views do not ask for
        // positions that can't be read.
        return isDataValid() ? cursor.getCount() : 0;
    }

    @Override
    public T getItem (int position) {
        ObjectCursor<T, E> cursor = getObjectCursor();
        return isDataValid() ? cursor.getObjectAtPosition(position) : null;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ObjectCursor<T, E> cursor = getObjectCursor();
        if (!isDataValid()) {
            // Callers must not request views while invalid. Because getCount() returns 0 in that
            // state, list views do not reach this.
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        
        T cursorObject = cursor.getObjectAtPosition(position);
        View v;
        // A non-null convertView is reused, so bindView must reset every part of the view it sets.
        if (convertView == null) {
            v = newView(mContext, position, parent);
        } else {
            v = convertView;
        }
        
        bindView(v, mContext, cursorObject, position);
        return v;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ObjectCursor<T, E> cursor = getObjectCursor();
        if (!isDataValid()) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        
        T cursorObject = cursor.getObjectAtPosition(position);
        View v;
        if (convertView == null) {
            v = newDropDownView(mContext, position, parent);
        } else {
            v = convertView;
        }
        
        bindDropDownView(v, mContext, cursorObject, position);
        return v;
    }
    
    /**
     * By default drop-down rows use the same view creation and binding as normal rows.
     */
    public View newDropDownView(Context context, int position, ViewGroup parent) {
        return newView(context, position, parent);
    }

    public void bindDropDownView(View view, Context context, T cursorObject, int position) {
        bindView(view, context, cursorObject, position);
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
        // Returning null for the same instance keeps changeCursor() from closing the cursor still
        // in use. It also means this call cannot clear the invalid state after a data callback.
        if (newCursor == mCursor) {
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
            // The flag is set before notifying, so observers that call getCount() read the new
            // cursor.
            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mDataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }

    /**
     * Converts a {@link Cursor} into a {@link CharSequence}.
     * By default, this method returns the cursor's <code>toString()</code>,
     * or an empty string if the cursor is null.
     *
     * @param cursor the cursor to convert to a CharSequence
     *
     * @return a CharSequence representing the provided cursor
     */
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }
    
    @Override
    public void onDataAdded (ObjectCursor<T, E> aCursor, Collection<E> aColl) {
        Log.d(LOG_TAG, "Called ObjectCursorDataObserver.onDataAdded(ObjectCursor, List)!");
        // Data changes are not applied in place. The adapter reports no data until a new cursor is
        // swapped in.
        this.mDataValid = false;
        notifyDataSetInvalidated();
    }
    
    @Override
    public void onDataChanged (ObjectCursor<T, E> aCursor, Collection<E> aColl) {
        Log.d(LOG_TAG, "Called ObjectCursorDataObserver.onDataChanged(ObjectCursor, List)!");
        this.mDataValid = false;
        notifyDataSetInvalidated();
    }
    
    @Override
    public void onDataRemoved (ObjectCursor<T, E> aCursor, Collection<E> aColl) {
        Log.d(LOG_TAG, "Called ObjectCursorDataObserver.onDataRemoved(ObjectCursor, List)!");
        this.mDataValid = false;
        notifyDataSetInvalidated();
    }
}
