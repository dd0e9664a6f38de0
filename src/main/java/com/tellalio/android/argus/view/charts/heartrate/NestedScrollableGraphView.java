/*
 * A GraphView that keeps touch gestures for itself inside scrolling containers: each touch event
 * asks the parent not to intercept, and lifting the finger withdraws that request.
 */
package com.tellalio.android.argus.view.charts.heartrate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jjoe64.graphview.GraphView;

public class NestedScrollableGraphView extends GraphView {

    public NestedScrollableGraphView(Context context){
        super(context);
    }

    public NestedScrollableGraphView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public NestedScrollableGraphView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Repeated for every event, so moves within the gesture stay with this view and the parent
        // cannot take the drag.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_UP:
                // Releasing on ACTION_UP lets the parent handle the next gesture again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onTouchEvent(event);
    }
}
