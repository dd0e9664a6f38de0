/*
 * Adapts a CheckInsCursor to an Android ListAdapter, exposing each row as an ICheckIn whose stable
 * id is hashed from its remote id. The adapter registers itself as the cursor's data observer and
 * turns every add, change or remove into a change notification for list observers. changeCursor
 * and swapCursor move that registration to the new cursor, update the validity flag and recompute
 * the load-more trigger position. While the data is invalid, the adapter reports no items and null
 * rows. Views are left to subclasses.
 */
package com.tellalio.android.argus.check_ins.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ListAdapter;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.utils.Log;

import java.util.Collection;

public abstract class CheckInsCursorListAdapter implements ListAdapter, ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn> {

    private static final String LOG_TAG = "CheckInsCursorListAdapter";

    /**
     * Number of trailing rows that form the load-more zone; see countMinLoadMorePosition.
     */
    private static final int LOAD_MORE_THRESHOLD = 10;

    /**
     * True only while an open, non-null cursor is attached. When it is false, getCount returns 0
     * and getItem returns null.
     */
    protected boolean mDataValid;

    protected Context mContext;

    protected CheckInsCursor mCursor;

    protected DataSetObservable mDataSetObservable;

    protected CheckInsFragmentsLoader mCheckInsFragmentsLoader;

    /**
     * Starts true. getCount clears it whenever it finds valid data, and only setEmptyView sets it
     * back.
     */
    protected boolean emptyViewCalled = true;

    /**
     * Indicates the position in list after which loading more is requested.
     */
    protected int mLoadMoreMinTriggerPosition;

    public void setEmptyView(boolean b) {
        emptyViewCalled = b;
    }

    public boolean getEmptyView() {
        return emptyViewCalled;
    }
    public CheckInsCursorListAdapter(Context context, CheckInsCursor cursor) {
        init(context, cursor);
    }

    /**
     * Closes a cursor that is still open when the adapter is finalized, and logs this with an
     * attached exception that carries a stack trace.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            Log.i(LOG_TAG, "Underlying cursor has not been closed before finalize() method has been called! Please fix your code!",
                    new RuntimeException("Underlying cursor has not been closed before finalize() method has been called! Please fix your code!"));
        }
    }

    public void setCheckInsFragmentsLoader(final CheckInsFragmentsLoader checkInsFragmentsLoader) {
        this.mCheckInsFragmentsLoader = checkInsFragmentsLoader;
    }

    public CheckInsFragmentsLoader getCheckInsFragmentsLoader() {
        return mCheckInsFragmentsLoader;
    }

    /**
     * Any add, change or remove reported by the cursor triggers notifyChanged, so list views
     * refresh without the cursor being swapped.
     */
    @Override
    public void onDataAdded(ObjectCursor<ICheckIn, ICheckIn> cursor, Collection<ICheckIn> data) {
        mDataSetObservable.notifyChanged();
    }

    @Override
    public void onDataChanged(ObjectCursor<ICheckIn, ICheckIn> cursor, Collection<ICheckIn> data) {
        mDataSetObservable.notifyChanged();
    }

    @Override
    public void onDataRemoved(ObjectCursor<ICheckIn, ICheckIn> cursor, Collection<ICheckIn> data) {
        mDataSetObservable.notifyChanged();
    }

    /**
     * mCursor and mDataValid must be set before countMinLoadMorePosition runs, because it reads
     * them through getCount. A null cursor leaves the data invalid and the trigger position at 0.
     * A closed cursor still gets this adapter as its observer but is marked invalid.
     */
    protected void init(Context context, CheckInsCursor cursor) {
        mDataSetObservable = new DataSetObservable();
        boolean cursorPresent = cursor != null;
        mCursor = cursor;
        mDataValid = cursorPresent && !cursor.isClosed();
        mContext = context;
        if (cursorPresent) {
            mCursor.setObjectCursorDataObserver(this);
            mLoadMoreMinTriggerPosition = countMinLoadMorePosition();
        }
    }

    /**
     * The trigger position is the count minus 10, never below 0. For example, 25 rows give 15 and
     * 4 rows give 0. Because it calls getCount, it also clears emptyViewCalled when the data is
     * valid.
     */
    protected int countMinLoadMorePosition() {
        return Math.max(getCount() - LOAD_MORE_THRESHOLD, 0);
    }

    public boolean isDataValid() {
        return mDataValid;
    }

    /**
     * Passing the cursor that is already attached makes swapCursor return null, so that cursor is
     * not closed.
     */
    public void changeCursor(CheckInsCursor cursor) {
        CheckInsCursor oldCursor = swapCursor(cursor);
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /**
     * Returns the previous cursor without closing it, leaving the caller responsible for it.
     * Detaching this adapter from the old cursor stops its change callbacks from reaching list
     * observers.
     */
    public CheckInsCursor swapCursor(CheckInsCursor cursor) {
        if (cursor == mCursor) {
            return null;
        }
        CheckInsCursor oldCursor = mCursor;
        if (oldCursor != null) {
            oldCursor.setObjectCursorDataObserver(null);
        }
        mCursor = cursor;
        if (cursor != null && !cursor.isClosed()) {
            mCursor.setObjectCursorDataObserver(this);
            mDataValid = true;
            mLoadMoreMinTriggerPosition = countMinLoadMorePosition();
            // notify the observers about the new cursor
            mDataSetObservable.notifyChanged();
        } else {
            mDataValid = false;
            // notify the observers about the lack of a data set
            mDataSetObservable.notifyInvalidated();
        }
        return oldCursor;
    }

    @Override
    public int getCount() {
        CheckInsCursor mCursorTemp = mCursor;
        if (isDataValid()) {
            // Side effect: each count taken while the data is valid marks the empty view as not
            // called.
            setEmptyView(false);
            return mCursorTemp.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public ICheckIn getItem(int position) {
        CheckInsCursor mCursorTemp = mCursor;
        if (isDataValid()) {
            return mCursorTemp.getObjectAtPosition(position);
        } else {
            return null;
        }
    }

    /**
     * Long overflow wraps silently. A null string gives 0, the same id getItemId uses for a null
     * item. For example, the string "a" gives 1125899906842597 * 31 + 97.
     */
    private static long hash(String s) {
        long h = 0;
        // polynomial hash with base 31, seeded with a large prime
        if (s != null) {
            h = 1125899906842597L; // prime
            int len = s.length();
            for (int i = 0; i < len; i++) {
                h = 31 * h + s.charAt(i);
            }
        }
        return h;
    }

    @Override
    public long getItemId(int position) {
        // Ids depend only on remote ids, so two check-ins with equal remote ids get equal ids, and
        // an item keeps its id across cursor swaps.
        ICheckIn item = getItem(position);
        return item != null ? hash(item.getRemoteId()) : 0L;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        /* heterogeneous list views are not supported in this cursor adapter */
        return 1;
    }
}
