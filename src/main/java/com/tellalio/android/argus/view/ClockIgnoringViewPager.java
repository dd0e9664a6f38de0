/*
 * A ViewPager that pages only after setPagingEnabled(true) and that leaves a touch to the Clock on
 * the current page when the touch hits that clock's set button. On interception it searches the
 * page under the scroll position depth-first for a Clock and keeps the result through a weak
 * reference. The page-change listener drops that cache whenever the reported position changes, so
 * the next touch searches again.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ScrollingView;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.utils.Log;

import java.lang.ref.WeakReference;

public class ClockIgnoringViewPager extends ViewPager {
    /**
     * Starts false, so the pager neither intercepts nor handles touches until it is enabled.
     */
    private boolean enabled;
    /**
     * Null means "not looked up yet"; a reference whose get() is null means that a search on this
     * page found no clock, and it is not repeated.
     */
    private WeakReference<Clock> mClock;
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        // Starts at -1, so the first callback always clears the cache.
        int mLastKnownPosition = -1;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(mLastKnownPosition != position){
                mLastKnownPosition = position;
                mClock = null;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            if(mLastKnownPosition != position){
                mLastKnownPosition = position;
                mClock = null;
            }
        }
    };

    public ClockIgnoringViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(mOnPageChangeListener);
    }

    public ClockIgnoringViewPager(Context context) {
        super(context);
        addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Pre-order search that returns the first Clock in child order; a null view, such as when no
     * current page is found, returns null.
     */
    private Clock findClockRecursive(View v) {
        if (v instanceof Clock) {
            return (Clock) v;
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;

            for (int i = 0, count = g.getChildCount(); i < count; ++i) {
                View child = g.getChildAt(i);
                Clock clock = findClockRecursive(child);

                if (clock != null) {
                    return clock;
                }
            }
        }

        return null;
    }

    /**
     * Returns the non-decor child whose bounds contain the current scroll position, or null.
     */
    private View findCurrentPageView() {
        // Left edge of the visible content in child coordinates, which is compared with each
        // page's bounds.
        int left = getScrollX() + getPaddingLeft();
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            if (!((LayoutParams) child.getLayoutParams()).isDecor
                    && child.getLeft() <= left && left < child.getRight()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled every event stays with the children.
        if(!enabled) { return false; }
        if(ev == null) {
            return false;
        }
        try {
            if (ev.getPointerCount() > 0) {
                // If the primary pointer touched the clock's set button, let the event go to the clock.
                // Otherwise, fall through.
                Clock clock;
                // The lookup result, including a null one, is cached until the listener sees a new
                // page position.
                if (mClock == null) {
                    clock = findClockRecursive(findCurrentPageView());
                    mClock = new WeakReference<>(clock);
                } else {
                    clock = mClock.get();
                }
                // Only the first pointer's coordinates are checked; returning false leaves the
                // whole event to the clock.
                if (clock != null && clock.wasSetButtonTouched(ev.getX(0), ev.getY(0)))
                    return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch(Throwable t) {
            Log.e(getClass().getSimpleName(), "Error while handling a touch event", t);
            return false;
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Any ScrollingView counts as scrollable, so the pager does not start a page drag over it.
        if (v instanceof ScrollingView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Disabled pagers consume nothing here, so unhandled touches go back to the parent.
        if(!enabled) { return false; }

        return super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
