/*
 * An ArrayList that reports appends through add(T) and removals through remove(Object) to its
 * callbacks, one item per event. Other mutators such as addAll, clear or add(int, T) are inherited
 * unchanged and report nothing.
 */
package com.tellalio.android.argus.check_ins.sync.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ArrayList telling its callbacks of single-item insertions and removals.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {

    /**
     * Copy-on-write, so a callback may register or unregister others while being notified without
     * breaking the loop.
     */
    private final List<OnListChangedCallback> mCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        for (OnListChangedCallback callback : mCallbacks) {
            // The new item is last: after appending to a list of 3, size() - 1 reports position 3,
            // count 1.
            callback.onItemRangeInserted(this, size() - 1, 1);
        }
        return true;
    }

    @Override
    public boolean remove(Object object) {
        // The index is taken before removal, so callbacks get the item's old position. equals
        // decides the match, and only the first of duplicates goes.
        int index = indexOf(object);
        if (index < 0) {
            return false;
        }
        super.remove(index);
        for (OnListChangedCallback callback : mCallbacks) {
            callback.onItemRangeRemoved(this, index, 1);
        }
        return true;
    }
}
