/*
 * Shows today's summary: the user's avatar, a date header and three progress rings for steps,
 * sleep and water. onCreateView finds the views, and onViewCreated starts loading the profile and
 * fills the date. onRetrieved then loads the avatar, wires the side rings and binds
 * CheckInsSyncService. Once the service connects, each ring runs an asynchronous query for today's
 * check-ins, sums them and animates to the sum as a percentage of the goal target. Each ring's tag
 * records which metric it shows, and tapping a side ring swaps its metric with the center ring.
 */
package com.tellalio.android.argus.main_menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.formatters.HoursDurationFormatter;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CircleProgress;
import com.tellalio.android.argus.view.HexImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTimeZone;

public class SummaryInsightsFragment extends DisposableFragment implements UserProfileRetriever.UserRetrieveListener
{

    /**
     * Delay passed to animateTo only for the first fill after the service connects; re-renders
     * after a tap use 0.
     */
    private static final int ANIMATION_DELAY = 1000;
    /**
     * Which metric a ring shows is kept in its tag, not in these fields; the first fill puts steps
     * in center, sleep in left and water in right.
     */
    private CircleProgress left, center, right;
    private HexImageView hexImageView;
    /**
     * Null until onRetrieved runs; the avatar click listener checks for this and does nothing
     * until then.
     */
    private UserProfile mUserProfile;
    /**
     * Non-null while the fragment treats itself as bound: set just before bindService in
     * onRetrieved and cleared in onDestroy.
     */
    private ServiceConnection serviceConnection;
    /**
     * The handle methods query through this field directly, so it must be set before any of them
     * runs.
     */
    private CheckInsSyncService syncService;
    private GoalsService goalsService;


    public SummaryInsightsFragment() {
        // Used only to build the goal key for the water target.
        goalsService = new GoalsService.Default();
    }

    @Override
    public void onDestroy()
    {
        // A null connection means the service was never bound, so unbind is skipped.
        if(serviceConnection != null) {
            // Unbinds through the activity because the binding was made through the activity.
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRetrieved(UserProfile userProfile)
    {
        mUserProfile = userProfile;
        // Asks for a picture sized to the avatar view's current width; a null URI leaves the
        // avatar as it is.
        Uri pictureUri = userProfile.getPictureUri(hexImageView.getWidth());
        if (pictureUri != null) {
            PicassoImageLoader.buildAvatarRequest(pictureUri, hexImageView);
        }

        // Only the side rings get listeners, so tapping the center ring does nothing.
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchToCenter(left, center);
            }
        });

        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchToCenter(right, center);
            }
        });
        // Binding waits until the profile has arrived, so the rings fill only after retrieval
        // succeeds; BIND_AUTO_CREATE starts the service if needed.
        serviceConnection = new ServiceConnectionImplementation();
        getActivity().bindService(new Intent(getActivity(), CheckInsSyncService.class), serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    private void handleSteps(CircleProgress circleProgress)
    {
       // A delay of 0 makes a ring re-rendered after a swap animate at once.
       handleSteps(circleProgress, 0);
    }

    private int getColor(int colorId)
    {
        return ContextCompat.getColor(getActivity(), colorId);
    }

    private void handleSteps(final CircleProgress circleProgress, final int animateDelay)
    {
        // Day value for the current time with a null zone, passed to the query as the day to
        // match.
        Long dayTimestamp = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null);
        // The tag lets switchToCenter tell later which metric this ring shows.
        circleProgress.setTag("steps");
        circleProgress.setColorFrom(getColor(R.color.progress_steps_from));
        circleProgress.setColorTo(getColor(R.color.progress_steps_to));
        circleProgress.upperTextView.setTextColor(getColor(R.color.progress_steps_text));
        circleProgress.lowerTextView.setTextColor(getColor(R.color.progress_steps_text));
        // The center ring gets the larger font, each side ring the smaller one.
        circleProgress.upperTextView.setTextSize(getTextSize(circleProgress == center));
        circleProgress.invalidate();

        // Results arrive in the listener below, which fills in the ring's progress and text.
        syncService.queryCheckInsByTypeAsynchronously("steps", null, dayTimestamp, new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>()
        {
            @Override
            public void onQueryResults(CheckInsCursor results)
            {
                // Sums getSteps over every check-in returned; an empty cursor gives 0 steps and 0
                // percent.
                int totalValue = 0;

                for(int i = 0; i < results.getCount(); i++)
                    totalValue += results.getObjectAtPosition(i).getSteps().intValue();

                // Scaled by 100, e.g. 5000 steps against the default 10000 gives 50.
                float progressPercentage = ((float)totalValue)/(float)getStepsTargetValue() * 100;
                circleProgress.animateTo(progressPercentage, animateDelay);
                circleProgress.lowerTextView.setText(R.string.insights_steps);
                circleProgress.upperTextView.setText(String.valueOf(totalValue));
            }
        });
    }


    private void handleSleep(CircleProgress circleProgress)
    {
        handleSleep(circleProgress, 0);
    }

    private void handleSleep(final CircleProgress circleProgress, final int animateDelay)
    {
        // Same set-up as steps, but start and end colours are equal, so the ring has no gradient.
        circleProgress.setTag("sleepreport");
        circleProgress.setColorFrom(getColor(R.color.progress_sleep));
        circleProgress.setColorTo(getColor(R.color.progress_sleep));
        circleProgress.upperTextView.setTextColor(getColor(R.color.progress_sleep));
        circleProgress.lowerTextView.setTextColor(getColor(R.color.progress_sleep));
        circleProgress.upperTextView.setTextSize(getTextSize(circleProgress == center));
        circleProgress.invalidate();

        // Day value for now with a null zone, the same as in handleSteps.
        Long dayTimestamp = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null);

        syncService.queryCheckInsByTypeAsynchronously("sleepreport", null, dayTimestamp, new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>()
        {
            @Override
            public void onQueryResults(CheckInsCursor results)
            {
                Double totalValue = 0.d;

                for(int i = 0; i < results.getCount(); i++) {
                    ICheckIn checkIn = results.getObjectAtPosition(i);
                    // Uses the duration when present, otherwise the plain value; for example,
                    // durations 25200 and 3600 sum to 28800, which is 100 percent of the default
                    // 28800 target.
                    Double value = (checkIn.getDuration() != null) ? checkIn.getDuration().doubleValue() : checkIn.getValue();
                    totalValue += value;
                }

                // Scaled by 100; for example, a total of 14400 against the default target of 28800
                // gives 50.
                float progressPercentage = (float)(totalValue / getSleepTargetValue()) * 100;
                circleProgress.animateTo(progressPercentage, animateDelay);
                boolean circleIsCenter = circleProgress == center;
                // The center ring shows a longer label than a side ring.
                circleProgress.lowerTextView.setText(circleIsCenter ? getString(R.string.insights_hours_of_sleep) : getString(R.string.insights_sleep));
                // The summed total is formatted with the two-part zero-padded pattern before being
                // shown as the upper text.
                CharSequence text = new HoursDurationFormatter("%02d:%02d").format(totalValue, null);

                circleProgress.upperTextView.setText(String.valueOf(text));
            }
        });
    }

    private void handleWater(CircleProgress circleProgress)
    {
        handleWater(circleProgress, 0);
    }

    private void handleWater(final CircleProgress circleProgress, final int animateDelay)
    {
        Long dayTimestamp = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null);

        circleProgress.setTag("drink");
        circleProgress.setColorFrom(getColor(R.color.progress_water));
        circleProgress.setColorTo(getColor(R.color.progress_water));
        circleProgress.upperTextView.setTextColor(getColor(R.color.progress_water));
        circleProgress.lowerTextView.setTextColor(getColor(R.color.progress_water));
        circleProgress.upperTextView.setTextSize(getTextSize(circleProgress == center));
        circleProgress.invalidate();



        // Unlike steps and sleep, this query passes a second type argument, "water", alongside
        // "drink".
        syncService.queryCheckInsByTypeAsynchronously("drink","water", dayTimestamp, new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>()
        {
            @Override
            public void onQueryResults(CheckInsCursor results)
            {
                int totalValue = 0;

                for(int i = 0; i < results.getCount(); i++)
                    totalValue = (int) (totalValue + results.getObjectAtPosition(i).getValue());

                // The target is a double, so this is floating division: 4 against the default
                // target of 8 gives 50.
                float progressPercentage = (float)(totalValue / getWaterTargetValue()) * 100;
                circleProgress.animateTo(progressPercentage, animateDelay);
                circleProgress.lowerTextView.setText(getString(R.string.insights_water));
                circleProgress.upperTextView.setText(String.valueOf(totalValue));
            }
        });
    }




    /**
     * Returns the cached goal value for the key, or null when the cache has no goal for it.
     */
    private Double getGoalValue(String type)
    {
        AZGoal goal = GoalCache.Companion.getInstance().getGoal(type);
        if(goal != null)
            return goal.getValue();
        return null;
    }

    private double getStepsTargetValue()
    {
        return getGoalTargetValue("steps", 10000.d);
    }

    private double getSleepTargetValue()
    {
        return getGoalTargetValue("sleepreport", 28800.d);
    }

    private double getWaterTargetValue()
    {
        // The water goal key comes from the drink/water activity definition, not from a plain
        // string like the other two.
        return getGoalTargetValue(goalsService.buildGoalKey(ActivityDefinitionsProvider.getInstance().getActivityForType("drink","water")), 8.d);
    }

    private double getGoalTargetValue(String goalKey, double defaultValueIfNoGoal)
    {
        Double goalValue = getGoalValue(goalKey);
        // A missing, zero or negative goal falls back to the default; for example, a cached steps
        // goal of 0 gives 10000.
        return (goalValue != null && goalValue > 0) ? goalValue : defaultValueIfNoGoal;
    }


    private float getTextSize(boolean isBigTextSize)
    {
        // The large dimension is used for the center ring, the small one for the side rings.
        return getResources().getDimension(isBigTextSize ? R.dimen.insights_font_size_main_circular_graph : R.dimen.insights_font_size_side_circular_graph);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_insights_summary, container, false);
        hexImageView = (HexImageView) rootView.findViewById(R.id.user_details_avatar);
        center = (CircleProgress) rootView.findViewById(R.id.center);
        left = (CircleProgress) rootView.findViewById(R.id.left);
        right = (CircleProgress) rootView.findViewById(R.id.right);
        return rootView;
    }


   /**
    * Both tags are read before either ring is re-rendered, because each handle call overwrites its
    * ring's tag.
    */
   private void switchToCenter(CircleProgress sideView, CircleProgress centerView)
    {
        String tag = (String) sideView.getTag();
        String centerTag = (String) centerView.getTag();
        handleSwitch(sideView, centerTag);
        handleSwitch(centerView, tag);
    }

    private void handleSwitch(CircleProgress view, String tag)
    {
        // A tag that matches none of the three, including null, leaves the ring unchanged.
        if("sleepreport".equalsIgnoreCase(tag))
            handleSleep(view);
        if("drink".equalsIgnoreCase(tag))
            handleWater(view);
        if("steps".equalsIgnoreCase(tag))
            handleSteps(view);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        // The retrieval's disposable is tied to detach, so its result is dropped once the fragment
        // detaches.
        disposeOnDetach(retriever.retrieveCurrentProfile());
        hexImageView.setOnClickListener(goToUserDetailsActivity);
        TextView txtView = (TextView) view.findViewById(R.id.txt_date);
        String dateHeader = getDateHeader();
        txtView.setText(dateHeader);
    }

    private String getDateHeader()
    {
        // With no locale given, SimpleDateFormat spells the weekday and month names in the
        // device's default locale.
        String pattern = "EEEE, MMMM d";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
        Date date = new Date();

        return dateFormatter.format(date);

    }

    /**
     * Opens the user details screen for the loaded profile's id and ignores taps before the
     * profile arrives.
     */
    View.OnClickListener goToUserDetailsActivity= new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
                    if (mUserProfile == null)
                        return;
                    UserDetailsActivity.Companion.start(getActivity(), mUserProfile.getId());
        }
    };

    private class ServiceConnectionImplementation implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Ignores a connection that arrives after the fragment cleared its connection in
            // onDestroy.
            if(serviceConnection == null)
                return;
            // The binder is cast to the service's own binder type to reach the service instance.
            CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder)service;
            syncService = binder.getService();
            // When the binder gives no service, the rings stay empty.
            if(syncService != null) {
                handleSteps(center, ANIMATION_DELAY);
                handleSleep(left, ANIMATION_DELAY);
                handleWater(right, ANIMATION_DELAY);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            syncService = null;
            // The connection is kept, so onDestroy still unbinds and a later reconnect re-renders.
        }
    }

}
