/*
 * Lets a pager hold touches back from its own swipe handling so the current page's content
 * receives them. On each intercept it computes a lock flag from four inputs: the map flag, the
 * force-lock flag, whether the touch lies left of a narrow right-edge strip, and whether a
 * listener reports that the pager is already dragging or settling. onTouchEvent then reads the
 * flag last set by onInterceptTouchEvent.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SelectedFragmentEventPassingViewPager extends ViewPager {
    /**
     * The fraction of the width at the right edge where swipes stay with the pager; on a 1000px
     * view, x at or beyond 950 falls in that strip.
     */
    private static final float VIEW_PAGER_DRAG_PERCENT_SCREEN = 0.05f;

    private boolean lockViewPager = false;
    private boolean isMapFragment = true;
    /**
     * Set by StateTouchBlocker; true while dragging or settling, so a swipe already in progress is
     * not locked.
     */
    private boolean isPagerInMovingState = false;
    private boolean isForceLocked = false;

    private class StateTouchBlocker implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            isPagerInMovingState = state == SCROLL_STATE_DRAGGING || state == SCROLL_STATE_SETTLING;
        }
    }

    public SelectedFragmentEventPassingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectedFragmentEventPassingViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        addOnPageChangeListener(new StateTouchBlocker());
    }

    public void setIsMapFragment(boolean isMapFragment) {
        this.isMapFragment = isMapFragment;
    }

    public void setForceLocked(boolean isForceLocked) {
        this.isForceLocked = isForceLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The non-short-circuit & evaluates every term. Setting isForceLocked to true makes
        // lockViewPager false, so the pager can intercept as usual.
        lockViewPager = isMapFragment & !isForceLocked & userTouchedMainArea(ev)& !isPagerInMovingState;
        return !lockViewPager && super.onInterceptTouchEvent(ev);
    }

    // Touches outside the right-edge strip belong to the page content
    private boolean userTouchedMainArea(MotionEvent event) {
        // getX() reads only the first pointer.
        return event != null && event.getPointerCount() != 0 && event.getX() < getWidth() * (1 - VIEW_PAGER_DRAG_PERCENT_SCREEN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super still receives the event even when locked; only its result is replaced with false.
        boolean onTouchEvent = super.onTouchEvent(ev);
        return lockViewPager ? false : onTouchEvent;
    }
}
