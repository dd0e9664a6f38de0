/*
 * Implements the same three span hooks as the locking listener but never refuses a span. Setup
 * resets the view to full opacity, every change is allowed, and nothing happens after a change.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.view.View;

import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;

import hell.views.Checkable;

/**
 * For the paid build: every time span is open.
 */
public class NotLockingTimeSpanChangeListener implements OnTimeSpanRangeChangedListener {

    /**
     * Setting alpha to 1 undoes any dimming left on a reused view. The Checkable must be a View,
     * or the cast throws.
     */
    @Override
    public void setupTimeSpanRangeViewForController(Activity activity, IHRInsightsStatisticsFragment fragment,
                                                    TimeSpanRangeController spanKind, Checkable view) {
        ((View) view).setAlpha(1f);
    }

    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity activity, IHRInsightsStatisticsFragment fragment,
                                                       TimeSpanRangeController spanKind) {
        // Always true, whatever the premium status or span, so no store page is opened here.
        return true;
    }

    @Override
    public void onChangeTimeSpanRangeController(Activity activity, IHRInsightsStatisticsFragment fragment,
                                                TimeSpanRangeController spanKind) {
    }
}
