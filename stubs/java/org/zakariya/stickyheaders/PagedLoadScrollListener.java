// Stand-in for zakariya stickyheaders written for this app: only the members the app calls.
package org.zakariya.stickyheaders;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the last shown row comes within visibleThreshold rows of the end;
 * asks again only after the notifier says the load completed, and never after it is exhausted.
 */
public abstract class PagedLoadScrollListener extends RecyclerView.OnScrollListener {

    public interface LoadCompleteNotifier {
        void notifyLoadComplete();

        void notifyLoadExhausted();
    }

    private final StickyHeaderLayoutManager layoutManager;
    private final int visibleThreshold;
    private int page;
    private boolean loading;
    private boolean exhausted;

    private final LoadCompleteNotifier notifier = new LoadCompleteNotifier() {
        @Override
        public void notifyLoadComplete() {
            loading = false;
        }

        @Override
        public void notifyLoadExhausted() {
            loading = false;
            exhausted = true;
        }
    };

    public PagedLoadScrollListener(StickyHeaderLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    /** page counts from 1. */
    public abstract void onLoadMore(int page, LoadCompleteNotifier loadComplete);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (loading || exhausted) return;
        if (layoutManager.getItemCount() - 1 - layoutManager.lastLaidOutPosition() <= visibleThreshold) {
            loading = true;
            onLoadMore(++page, notifier);
        }
    }
}
