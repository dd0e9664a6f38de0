/*
 * Shows a single daily value, either a step count or a sleep duration, next to a trophy view whose
 * progress is that value divided by a goal. onCreate asks UserProfileRetriever for the profile,
 * and onRetrieved stores it. onViewCreated picks sleep or steps from the check-in type and fills
 * the text and progress. getGoalValue uses the cached goal only after the profile has arrived and
 * an activity definition matches; otherwise it falls back to a default. As a StepsDetailDescriptor
 * listener, updateLayout replaces the step text and progress when new counts are pushed in.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.OnTrophyIconClickListener;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.StepsDetailDescriptor;
import com.tellalio.android.argus.check_ins.timeline.formatters.HoursDurationFormatter;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.GoalTrophyView;

import java.util.Map;

public class LabelWithGoalFragment extends CheckinDetailFragment implements StepsDetailDescriptor.UpdateLayoutListener, UserProfileRetriever.UserRetrieveListener {
    public static final String TAG = "LabelWithGoalFragment";
    /**
     * Shows the goals icon and receives the progress fraction; clicking it goes to
     * OnTrophyIconClickListener.
     */
    private GoalTrophyView centeredCustomFontView;
    private TextView textView;
    private View viewToColor;

    /**
     * Stays null until onRetrieved runs; while null, every goal lookup returns the default.
     */
    private UserProfile mUserProfile;

    /**
     * In steps.
     */
    private static final float DEFAULT_STEP_GOAL = 10000;
    /**
     * In seconds: 8 × 3600 = 28800.
     */
    private static final float DEFAULT_SLEEP_GOAL = 8 * 3600;
    private static final float SECONDS_IN_HOUR = 3600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The profile may not be stored yet when onViewCreated computes progress, and then the
        // default goals are used.
        userProfileRetriever.retrieveFromProfileRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_with_goal, container, false);
        centeredCustomFontView = view.findViewById(R.id.goal_trophy_view);
        textView = view.findViewById(R.id.textview_step_value);
        viewToColor = view.findViewById(R.id.fragment_label_with_goal_color);
        centeredCustomFontView.setText(ArgusIconMap.getInstance().get("goals"));
        // The listener is given the oldest check-in as it is when the view is created.
        centeredCustomFontView.setOnClickListener(new OnTrophyIconClickListener(getOldestCheckIn()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A check-in must be present here; only the "sleepreport" type gets the sleep view, and
        // every other type is treated as steps.
        if (getOldestCheckIn().getType().equals("sleepreport")) {
            handleSleepReport();
        } else {
            handleSteps();
        }
    }

    private void handleSteps() {
        int result = 0;
        Integer steps = 0;
        if (getOldestCheckIn() != null) {
            steps = getOldestCheckIn().getSteps();
        }
        // A missing step count is shown as 0. The progress is the count over the goal, for example
        // 7500 / 10000 = 0.75, and the division is done in double.
        result = steps != null ? steps : 0;
        textView.setText(String.valueOf(result));
        centeredCustomFontView.setProgress((float) (result / getGoalValue(DEFAULT_STEP_GOAL)));
    }

    private void handleSleepReport() {
        double sleepValue = 0;
        if (getOldestCheckIn() != null) {
            // The duration is preferred, and getValue is the fallback when it is null.
            if (getOldestCheckIn().getDuration() != null) {
                sleepValue = getOldestCheckIn().getDuration();
            } else {
                sleepValue = getOldestCheckIn().getValue();
            }
        }
        CharSequence text = new HoursDurationFormatter().format(sleepValue, null);
        // The goal is looked up in hours (the default 28800 / 3600 = 8) and converted back to
        // seconds, so 21600 seconds of sleep against 8 hours gives 21600 / 28800 = 0.75.
        centeredCustomFontView.setProgress((float) (sleepValue / (getGoalValue(DEFAULT_SLEEP_GOAL / SECONDS_IN_HOUR) * SECONDS_IN_HOUR)));
        textView.setText(text);
    }


    /**
     * Falls back to defaultValue when there is no check-in, no definition for its type and
     * subtype, no profile yet, or no cached goal. A cached goal is returned as is, in the same
     * unit as the default the caller passes: steps, or hours for sleep.
     */
    private double getGoalValue(double defaultValue) {
        ICheckIn checkIn = getOldestCheckIn();
        if (checkIn == null) {
            return defaultValue;
        }
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        if (activityDefinition == null) {
            return defaultValue;
        }
        if (mUserProfile == null) {
            return defaultValue;
        }
        AZGoal goal = GoalCache.Companion.getInstance().getGoal(activityDefinition);
        if (goal != null) {
            return goal.getValue().doubleValue();
        }
        return defaultValue;
    }

    @Override
    public int getBackgroundColor() {
        // The root gets the activity's background colour, the inner colour strip gets the toolbar
        // colour, and the toolbar colour is returned.
        int result = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
        int backgroudColor = DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(backgroudColor);
        }
        if (viewToColor != null) {
            viewToColor.setBackgroundColor(result);
        }
        return result;
    }

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    @Override
    public void updateLayout(Map<String, Number> map) {
        // A null map, or one without "steps", leaves the view unchanged; for example, steps = 5000
        // shows "5000" with progress 0.5 against the default goal.
        if (map == null) {
            return;
        }

        if (map.get("steps") != null) {
            textView.setText(String.valueOf(map.get("steps")));
        }

        if (map.get("steps") != null) {
            centeredCustomFontView.setProgress((float) (map.get("steps").longValue() / getGoalValue(DEFAULT_STEP_GOAL)));
        }
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean isAlignedToSecondLine() {
        return true;
    }

    @Override
    public boolean isFabAttached() {
        return true;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        mUserProfile = userProfile;
    }
}
