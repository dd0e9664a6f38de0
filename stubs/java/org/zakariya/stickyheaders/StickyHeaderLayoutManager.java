// Stand-in for zakariya stickyheaders written for this app: only the members the app calls.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays a SectioningAdapter's rows out in a vertical list. Headers lie over their ghost rows
 * (NATURAL); the header of the section at the top stays pinned there (STICKY) until the next
 * header pushes it up (TRAILING).
 */
public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {

    public enum HeaderPosition { NONE, NATURAL, STICKY, TRAILING }

    public interface HeaderPositionChangedCallback {
        void onHeaderPositionChanged(int sectionIndex, View header, HeaderPosition oldPosition, HeaderPosition newPosition);
    }

    private SectioningAdapter adapter;
    private HeaderPositionChangedCallback headerPositionChangedCallback;
    private final Map<Integer, HeaderPosition> headerPositions = new HashMap<>();
    /** The first row in the list flow (never a header) and its top; the top is at most 0. */
    private int firstPosition;
    private int firstTop;
    private int lastPosition = -1;
    private Map<Integer, View> obtained = new HashMap<>();

    public void setHeaderPositionChangedCallback(HeaderPositionChangedCallback callback) {
        this.headerPositionChangedCallback = callback;
    }

    int lastLaidOutPosition() {
        return lastPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (view.getAdapter() instanceof SectioningAdapter) adapter = (SectioningAdapter) view.getAdapter();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        adapter = newAdapter instanceof SectioningAdapter ? (SectioningAdapter) newAdapter : null;
        firstPosition = 0;
        firstTop = 0;
        headerPositions.clear();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (adapter == null || count == 0) {
            firstPosition = 0;
            firstTop = 0;
            lastPosition = -1;
            recycleLeftovers(recycler);
            return;
        }
        firstPosition = Math.min(firstPosition, count - 1);
        if (adapter.kindOf(firstPosition) == SectioningAdapter.HEADER) firstPosition++;
        settle(recycler, count, 0);
        fill(recycler, count);
    }

    /**
     * In this stub, only drags and flings move the list. It does not override scrollToPosition or
     * smoothScrollToPosition, so RecyclerView's do-nothing defaults apply to those calls, and it
     * saves no scroll state. The library's StickyHeaderLayoutManager implements all of these.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (adapter == null || getChildCount() == 0 || count == 0) return 0;
        detachAndScrapAttachedViews(recycler);
        firstTop -= dy;
        int scrolled = dy - settle(recycler, count, dy);
        fill(recycler, count);
        return scrolled;
    }

    /**
     * Moves firstPosition to the row now at the top and keeps the list within its ends. Returns how
     * far the rows were moved back (down) to stay within them.
     */
    private int settle(RecyclerView.Recycler recycler, int count, int dy) {
        int correction = 0;
        while (firstTop + height(recycler, firstPosition) <= 0 && nextFlow(firstPosition, count) < count) {
            firstTop += height(recycler, firstPosition);
            firstPosition = nextFlow(firstPosition, count);
        }
        // Bottom end: the rows from the top must reach the bottom edge, unless they all fit.
        int bottom = firstTop;
        for (int p = firstPosition; p < count && bottom < getHeight(); p = nextFlow(p, count)) bottom += height(recycler, p);
        if (bottom < getHeight()) {
            correction += getHeight() - bottom;
            firstTop += getHeight() - bottom;
        }
        while (firstTop > 0) {
            int previous = previousFlow(firstPosition);
            if (previous < 0) {
                correction -= firstTop;
                firstTop = 0;
                break;
            }
            firstPosition = previous;
            firstTop -= height(recycler, previous);
        }
        return dy == 0 ? 0 : correction;
    }

    private int nextFlow(int position, int count) {
        int next = position + 1;
        return next < count && adapter.kindOf(next) == SectioningAdapter.HEADER ? next + 1 : next;
    }

    private int previousFlow(int position) {
        int previous = position - 1;
        return previous >= 0 && adapter.kindOf(previous) == SectioningAdapter.HEADER ? previous - 1 : previous;
    }

    private View obtain(RecyclerView.Recycler recycler, int position) {
        View view = obtained.get(position);
        if (view == null) {
            view = recycler.getViewForPosition(position);
            obtained.put(position, view);
            int heightSpec = adapter.kindOf(position) == SectioningAdapter.GHOST
                    ? View.MeasureSpec.makeMeasureSpec(height(recycler, position - 1), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), heightSpec);
        }
        return view;
    }

    private int height(RecyclerView.Recycler recycler, int position) {
        return obtain(recycler, position).getMeasuredHeight();
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        Set<View> added = new HashSet<>();
        Map<Integer, Integer> ghostTops = new HashMap<>();
        List<Integer> sections = new ArrayList<>();
        int y = firstTop;
        int position = firstPosition;
        for (; position < count && y < getHeight(); position = nextFlow(position, count)) {
            View view = obtain(recycler, position);
            addView(view);
            added.add(view);
            int h = view.getMeasuredHeight();
            layoutDecorated(view, 0, y, getWidth(), y + h);
            int section = adapter.sectionOf(position);
            if (adapter.kindOf(position) == SectioningAdapter.GHOST) ghostTops.put(section, y);
            if (!sections.contains(section)) sections.add(section);
            y += h;
        }
        lastPosition = position > firstPosition ? previousFlow(position) : -1;

        Map<Integer, HeaderPosition> now = new HashMap<>();
        for (int i = 0; i < sections.size(); i++) {
            int section = sections.get(i);
            int header = headerPositionOf(section);
            if (header < 0) continue;
            View view = obtain(recycler, header);
            addView(view);
            added.add(view);
            int h = view.getMeasuredHeight();
            Integer ghostTop = ghostTops.get(section);
            int top;
            HeaderPosition where;
            if (ghostTop != null && (ghostTop >= 0 || i > 0)) {
                top = ghostTop;
                where = HeaderPosition.NATURAL;
            } else {
                Integer nextGhost = i + 1 < sections.size() ? ghostTops.get(sections.get(i + 1)) : null;
                boolean pushed = nextGhost != null && nextGhost < h;
                top = pushed ? nextGhost - h : 0;
                where = pushed ? HeaderPosition.TRAILING : HeaderPosition.STICKY;
            }
            layoutDecorated(view, 0, top, getWidth(), top + h);
            now.put(section, where);
            HeaderPosition old = headerPositions.get(section);
            if (old == null) old = HeaderPosition.NONE;
            if (old != where && headerPositionChangedCallback != null) {
                headerPositionChangedCallback.onHeaderPositionChanged(section, view, old, where);
            }
        }
        headerPositions.clear();
        headerPositions.putAll(now);

        for (View view : obtained.values()) {
            if (!added.contains(view)) recycler.recycleView(view);
        }
        obtained = new HashMap<>();
        recycleLeftovers(recycler);
    }

    private int headerPositionOf(int section) {
        for (int p = firstPosition; p >= 0; p--) {
            if (adapter.sectionOf(p) != section) break;
            if (adapter.kindOf(p) == SectioningAdapter.HEADER) return p;
        }
        for (int p = firstPosition; p <= lastPosition; p++) {
            if (adapter.sectionOf(p) == section && adapter.kindOf(p) == SectioningAdapter.HEADER) return p;
        }
        return -1;
    }

    private void recycleLeftovers(RecyclerView.Recycler recycler) {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
