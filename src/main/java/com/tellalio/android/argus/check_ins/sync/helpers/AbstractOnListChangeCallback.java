/*
 * Base list-change callback that gives empty bodies to the change, range-change and move events,
 * so a subclass only has to handle insertions and removals.
 */
package com.tellalio.android.argus.check_ins.sync.helpers;

public abstract class AbstractOnListChangeCallback extends ObservableList.OnListChangedCallback {

    /**
     * NULL also leaves insertions and removals empty, giving one shared callback that ignores
     * every event handled here and can stand in where no real callback is set.
     */
    public static final AbstractOnListChangeCallback NULL = new AbstractOnListChangeCallback() {
        @Override
        public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {

        }

        @Override
        public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {

        }
    };

    @Override
    public void onChanged(ObservableList sender) {
    }

    @Override
    public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
    }
}
