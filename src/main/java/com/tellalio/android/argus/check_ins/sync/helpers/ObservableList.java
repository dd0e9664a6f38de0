/*
 * Adds callback registration to List, with OnListChangedCallback naming five kinds of change by
 * position and count. ObservableArrayList calls only onItemRangeInserted and onItemRangeRemoved.
 */
package com.tellalio.android.argus.check_ins.sync.helpers;

import java.util.List;

/**
 * A list that tells its registered callbacks when items are inserted or removed.
 */
public interface ObservableList<T> extends List<T> {

    void addOnListChangedCallback(OnListChangedCallback callback);

    void removeOnListChangedCallback(OnListChangedCallback callback);

    /**
     * An abstract class, so a callback must override all five methods even when its list never
     * calls some of them.
     */
    abstract class OnListChangedCallback {

        public abstract void onChanged(ObservableList sender);

        public abstract void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount);

        public abstract void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount);

        public abstract void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount);

        public abstract void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount);
    }
}
