// Stand-in for StikkyHeader written for this app: only the members the app calls.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

/**
 * Makes a header view, laid over the top of a ListView, scroll away with the list until only
 * minHeightHeader of it is left. An empty view as tall as the header is added as the list's first
 * header, so the list's content starts below the header.
 */
public final class StikkyHeaderBuilder {
    private final ListView listView;
    private View header;
    private int minHeight;
    private HeaderStikkyAnimator animator;
    private boolean allowTouchBehindHeader = true;

    private StikkyHeaderBuilder(ListView listView) {
        this.listView = listView;
    }

    public static StikkyHeaderBuilder stickTo(ListView listView) {
        return new StikkyHeaderBuilder(listView);
    }

    public StikkyHeaderBuilder setHeader(View header) {
        this.header = header;
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public StikkyHeaderBuilder animator(HeaderStikkyAnimator animator) {
        this.animator = animator;
        return this;
    }

    public StikkyHeaderBuilder allowTouchBehindHeader(boolean allow) {
        allowTouchBehindHeader = allow;
        return this;
    }

    public void build() {
        final View header = this.header;
        final HeaderStikkyAnimator animator = this.animator != null ? this.animator : new HeaderStikkyAnimator();
        final View placeholder = new View(listView.getContext());
        placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, header.getHeight()));
        listView.addHeaderView(placeholder, null, false);
        if (!allowTouchBehindHeader) {
            header.setClickable(true);
        }
        animator.setupAnimator(header, minHeight);
        header.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int height = bottom - top;
            if (placeholder.getLayoutParams().height != height) {
                placeholder.getLayoutParams().height = height;
                placeholder.requestLayout();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // How far the list moved: the placeholder's distance above the list's top while it
                // is on screen, else as far as the header can go.
                int scrolled = placeholder.getParent() == listView
                        ? listView.getPaddingTop() - placeholder.getTop()
                        : Integer.MAX_VALUE;
                animator.onScroll(Math.max(0, scrolled));
            }
        });
    }
}
