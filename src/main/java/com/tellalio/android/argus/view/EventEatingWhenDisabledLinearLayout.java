/*
 * A LinearLayout that blocks its children from input while disabled: touch, hover, trackball,
 * generic-motion and drag handlers all report the event as handled. While enabled, each handler
 * defers to LinearLayout.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class EventEatingWhenDisabledLinearLayout extends LinearLayout {
    public EventEatingWhenDisabledLinearLayout(Context context) {
        super(context);
    }

    public EventEatingWhenDisabledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEatingWhenDisabledLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventEatingWhenDisabledLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting redirects the gesture to onTouchEvent below, which then consumes it while
        // disabled.
        if (isEnabled()) return super.onInterceptTouchEvent(event);

        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Hover is intercepted and then consumed by onHoverEvent, so children get no hover enter
        // or exit.
        if (isEnabled()) return super.onInterceptHoverEvent(event);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (isEnabled()) return super.onTrackballEvent(event);
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (isEnabled()) return super.onGenericMotionEvent(event);
        return true;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Returning true accepts the drag while disabled.
        if (isEnabled()) return super.onDragEvent(event);
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (isEnabled()) return super.onHoverEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch while disabled, so the parent never receives it either.
        if (isEnabled()) return super.onTouchEvent(event);
        return true;
    }
}
