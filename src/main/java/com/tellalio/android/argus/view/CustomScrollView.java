/*
 * Forwards each scroll position change to one optional listener, and can ignore touch input while
 * the flag is off. The flag only blocks touch handling, so scrolling from code and the listener
 * calls still work while it is off.
 */
package com.tellalio.android.argus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to a listener and whose scrolling by touch can
 * be turned off.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Gets the new and the previous scroll offsets in pixels.
     */
    public interface OnScrollViewListener {
        void onScrollChanged(CustomScrollView view, int x, int y, int oldX, int oldY);
    }

    private OnScrollViewListener onScrollViewListener;
    private boolean scrollingEnabled = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        this.onScrollViewListener = onScrollViewListener;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView handles the change before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, returns false without asking ScrollView, so the gesture is never taken
        // from the children and no drag starts.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, no touch event is consumed, so the view itself never scrolls by touch.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
