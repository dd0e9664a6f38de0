/*
 * Drives a timeline tile whose title shows a steps count that climbs smoothly toward the latest
 * value delivered by broadcast. Each view holder owns one update object that is both the broadcast
 * receiver and a main-looper runnable. Once the holder has both a container and a title view, it
 * hands itself to that object, which registers the receiver and starts the refresh loop. onReceive
 * stores the newest target count and a per-tick increment, and run moves the displayed value
 * toward the target every 100 ms and writes it into the title. When the holder is gone or lacks
 * its container or title view, run unregisters the receiver and stops rescheduling.
 */
package com.tellalio.android.argus.check_ins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.BaseTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.TitleSubtitleBackgroundImageTimelineItemViewFactory;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.HexagonDimension;

import java.lang.ref.WeakReference;

public class LiveStepsItemViewFactory extends TitleSubtitleBackgroundImageTimelineItemViewFactory
{
    LiveStepsItemViewFactory(HexagonDimension dimension)
    {
        super(dimension);
    }

    @Override
    public int getId()
    {
        return R.id.live_steps_hexagon_view_factory;
    }

    @Override
    protected BaseTimelineItemViewFactory.BasicTimelineItemViewHolder newViewHolder()
    {
        // Every holder this factory creates carries its own update runnable, so each tile animates
        // independently.
        return new LiveStepsItemViewHolder();
    }

    /**
     * Hands itself to the runnable as soon as both container and title view are non-null,
     * whichever of the two setters is called last.
     */
    static class LiveStepsItemViewHolder extends TitleSubtitleImageTimelineItemViewHolder
    {
        /**
         * The runnable points back to this holder only through a weak reference, so once the
         * holder is unreachable run() finds null and shuts the loop down.
         */
        final LiveStepsUpdateRunnable mLiveUpdateRunnable = new LiveStepsUpdateRunnable();

        private LiveStepsItemViewHolder()
        {
        }

        @Override
        public void setContainer(ViewGroup container)
        {
            super.setContainer(container);
            if ((getTitleTextView() != null) && (container != null))
            {
                mLiveUpdateRunnable.setLiveStepsItemViewHolder(this);
            }
        }

        @Override
        public void setTitleTextView(TextView titleTextView)
        {
            super.setTitleTextView(titleTextView);
            if ((titleTextView != null) && (getContainer() != null))
            {
                mLiveUpdateRunnable.setLiveStepsItemViewHolder(this);
            }
        }
    }

    static class LiveStepsUpdateRunnable extends BroadcastReceiver implements Runnable
    {
        private static final String LOG_TAG = "LiveStepsUpdateRunnable";
        private static final long REFRESH_RATE_MILLISECONDS = 100l;
        private WeakReference<LiveStepsItemViewHolder> mWeakHolder;
        /**
         * Keeps registration to one at a time; run() clears it when it unregisters, so a later
         * valid holder can register again.
         */
        private boolean mBroadcastReceiverRegistered;
        /**
         * The application context is used, so the registration is not bound to any activity's
         * lifetime.
         */
        private Context mContext = AppContextProvider.getContext();
        private final Handler mRefreshHandler = new Handler(Looper.getMainLooper());
        private int mStepsCount;
        private int mInitialStepsCount;
        /**
         * Kept as a float so fractional per-tick increments accumulate instead of being lost to
         * rounding.
         */
        private float mDisplayedStepsCount;
        private long mStepsDay;
        /**
         * Steps added per 100 ms tick; it only grows while the display is behind and is reset to
         * zero once it catches up.
         */
        private float mIncreaseRate;
        private long mLastUpdate;

        public LiveStepsUpdateRunnable()
        {
        }

        public void setLiveStepsItemViewHolder(LiveStepsItemViewHolder holder)
        {
            // Each call replaces the held holder; passing null clears it, which makes the next
            // run() stop the loop.
            mWeakHolder = (holder != null) ? new WeakReference<>(holder) : null;
            if ((holder == null) || (holder.getContainer() == null) || (holder.getTitleTextView() == null))
            {
                Log.e(LOG_TAG, "Could not register steps broadcast receiver for live steps timeline tile!");
                return;
            }
            // Only the first successful call registers and starts the loop; later calls just swap
            // the holder that the running loop writes to.
            if (!mBroadcastReceiverRegistered)
            {
                mBroadcastReceiverRegistered = true;
                IntentFilter intentFilter = new IntentFilter("com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED");
                mContext.registerReceiver(this, intentFilter, "com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED", new Handler(Looper.getMainLooper()));
                Log.d(LOG_TAG, "Steps broadcast receiver registered");
                run();
            }
        }

        /**
         * Sets the base count, and only ever raises the displayed value, never lowers it.
         */
        public void setInitialStepsCounts(int initialStepsCount)
        {
            mInitialStepsCount = initialStepsCount;
            if (initialStepsCount > mDisplayedStepsCount)
            {
                mDisplayedStepsCount = initialStepsCount;
            }
        }

        public float getDisplayedStepsCount()
        {
            return mDisplayedStepsCount;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            long current = System.currentTimeMillis();
            // A missing extra reads as 0 steps and day 0.
            mStepsCount = intent.getIntExtra("com.cyvoria.glucosebuddyfree.intents:steps_count", 0);

            long stepsDay = intent.getLongExtra("com.cyvoria.glucosebuddyfree.intents:day", 0);
            // A broadcast count below the base is treated as an offset on top of it: base 500 and
            // broadcast 20 give 520, while a broadcast of 600 stays 600.
            if (mStepsCount < mInitialStepsCount)
            {
                mStepsCount = mStepsCount + mInitialStepsCount;
            }
            // A new day jumps straight to the new count with no animation.
            if (mStepsDay != stepsDay)
            {
                mDisplayedStepsCount = mStepsCount;
                mStepsDay = stepsDay;
                mIncreaseRate = 0;
            }
            else
                if (mStepsCount < mDisplayedStepsCount)
                {
                    mDisplayedStepsCount = mStepsCount;
                }
                else
                {
                    // Example: displayed 1000, target 1050, 2000 ms since the last broadcast gives
                    // 50 * 100 / 2000 = 2.5 steps per tick, reaching the target after 20 ticks.
                    float stepsDelta = Math.max(mStepsCount - mDisplayedStepsCount, 0);
                    long timeDelta = Math.max(current - mLastUpdate, 0);
                    if (timeDelta != 0)
                    {
                        // steps to add per refresh tick, so the displayed count catches up smoothly
                        mIncreaseRate = Math.max(mIncreaseRate, stepsDelta * REFRESH_RATE_MILLISECONDS / timeDelta);
                    }
                }
            // Stamped on every broadcast, so the next rate is measured from this one.
            mLastUpdate = current;
        }

        @Override
        public void run()
        {
            LiveStepsItemViewHolder holder = (mWeakHolder != null) ? mWeakHolder.get() : null;
            // Any missing piece ends the loop: nothing is reposted, so this is the only place the
            // receiver is unregistered.
            if ((holder == null || holder.getContainer() == null || holder.getTitleTextView() == null))
            {
                if (mBroadcastReceiverRegistered)
                {
                    mBroadcastReceiverRegistered = false;
                    mContext.unregisterReceiver(this);
                    Log.d(LOG_TAG, "Steps broadcast receiver unregistered");
                }
            }
            else
            {
                if (mDisplayedStepsCount < mStepsCount)
                {
                    // Capped at the target so the last tick never overshoots.
                    mDisplayedStepsCount = Math.min(mDisplayedStepsCount + mIncreaseRate, mStepsCount);
                }
                else
                {
                    mIncreaseRate = 0;
                }

                // The fractional part is dropped for display.
                holder.getTitleTextView().setText(String.valueOf((int) mDisplayedStepsCount));

                // The next tick runs on the main looper every 100 ms, independent of the view's attachment.
                mRefreshHandler.postDelayed(this, REFRESH_RATE_MILLISECONDS);
            }
        }
    }
}
