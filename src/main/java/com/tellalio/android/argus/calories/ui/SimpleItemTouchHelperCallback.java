/*
 * Configures ItemTouchHelper to swipe rows in one configured direction. The callback reports each
 * swipe's adapter position to a listener. While a row moves, it shifts a background view supplied
 * by the caller, counter to the swipe.
 */
package com.tellalio.android.argus.calories.ui;

import android.graphics.Canvas;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    /**
     * Passed unchanged as the swipe flags. onChildDraw compares it with ItemTouchHelper.END to
     * choose which sign of dX counts as a swipe.
     */
    private int swipeFlag;

    public interface OnSwipeListener {
        void onItemSwiped(int position);
    }

    public interface BackgroundProvider<T> {
        ViewGroup getBackground(T holder);
    }

    private SimpleItemTouchHelperCallback.OnSwipeListener listener;
    private BackgroundProvider<T> provider;

    public SimpleItemTouchHelperCallback(final SimpleItemTouchHelperCallback.OnSwipeListener listener, final BackgroundProvider<T> provider, int swipeFlag) {
        this.listener = listener;
        this.provider = provider;
        this.swipeFlag = swipeFlag;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The drag directions are 0 and the swipe directions are exactly swipeFlag, so rows can
        // only be swiped in the configured direction.
        return makeMovementFlags(0, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        if (listener != null) {
            // A null listener makes a swipe a no-op here.
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Unchecked cast: the provider must accept whatever holder type the RecyclerView uses, and
        // it must not be null. A null background skips the drawing below and also skips super.
        ViewGroup view = provider.getBackground((T)viewHolder);
        if (view == null) {
            return;
        }

        // For END, positive dX is the swipe direction. For any other flag, negative dX is.
        // Movement the other way shifts the background down by a fixed offset instead of following
        // dX.
        if (swipeFlag == ItemTouchHelper.END) {
            if (dX > 0) {
                view.setTranslationY(0f);
                // The background moves opposite to the row: at dX = 120 it sits at translationX
                // -120.
                view.setTranslationX(-dX);
            } else {
                view.setTranslationY(3000f);
            }
        } else {
            if (dX < 0) {
                view.setTranslationY(0f);
                view.setTranslationX(-dX);
            } else {
                view.setTranslationY(3000f);
            }
        }

        // Needed so the base class still translates the row itself.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
