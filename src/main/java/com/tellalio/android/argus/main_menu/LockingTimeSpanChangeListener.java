/*
 * Every hook asks isLocked, which reads the premium status from UserProfile at call time, so a
 * status change shows the next time a view is set up or a span is chosen. Setup dims the view to
 * half alpha. The should-change hook tries to open the store page and returns false for a locked
 * span. The after-change hook does nothing.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.SpanType;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;

import hell.views.Checkable;

/**
 * For the free build: day and week spans are open to everyone, month and year spans only to
 * premium users. A locked span is shown dimmed; choosing it is refused and opens the store page of
 * the pro version instead.
 */
public class LockingTimeSpanChangeListener implements OnTimeSpanRangeChangedListener {

    private static final String LOG_TAG = "LockingTimeSpanChange";
    /**
     * Alpha for a locked span's view. Open spans are set back to 1, so a reused view does not stay
     * dimmed.
     */
    private static final float LOCKED_ALPHA = 0.5f;

    private final String proVersionPackageName;

    public LockingTimeSpanChangeListener(String proVersionPackageName) {
        this.proVersionPackageName = proVersionPackageName;
    }

    /**
     * A null span or a premium status unlocks. Otherwise any span type other than DAY and WEEK is
     * locked for a non-premium user. This overload takes the status as an argument, so it can be
     * called with any status.
     */
    static boolean isLocked(TimeSpanRangeController spanKind, PremiumStatus premiumStatus) {
        if (spanKind == null || PremiumStatus.isPremium(premiumStatus)) {
            return false;
        }
        SpanType spanType = spanKind.getSpanType();
        return spanType != SpanType.DAY && spanType != SpanType.WEEK;
    }

    private static boolean isLocked(TimeSpanRangeController spanKind) {
        return isLocked(spanKind, UserProfile.getPremiumStatus());
    }

    /**
     * The Checkable is cast to View, so it must be a View subclass or this throws
     * ClassCastException.
     */
    @Override
    public void setupTimeSpanRangeViewForController(Activity activity, IHRInsightsStatisticsFragment fragment,
                                                    TimeSpanRangeController spanKind, Checkable view) {
        ((View) view).setAlpha(isLocked(spanKind) ? LOCKED_ALPHA : 1f);
    }

    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity activity, IHRInsightsStatisticsFragment fragment,
                                                       TimeSpanRangeController spanKind) {
        if (!isLocked(spanKind)) {
            return true;
        }
        // The store page is opened before the refusal is returned, so tapping a locked span leads
        // to the store.
        openProVersionStorePage(activity);
        return false;
    }

    /**
     * Nothing is done after a change; the lock is applied only before it.
     */
    @Override
    public void onChangeTimeSpanRangeController(Activity activity, IHRInsightsStatisticsFragment fragment,
                                                TimeSpanRangeController spanKind) {
    }

    private void openProVersionStorePage(Activity activity) {
        // Without an activity nothing can start the store intent, so the locked choice is refused
        // without any message.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + proVersionPackageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "No store app to show " + proVersionPackageName, e);
        }
    }
}
