/*
 * Builds the top header of a check-in detail screen: a two-line text with a title and a date, and
 * a background colour for the section. onCreateView reads the oldest check-in and the activity
 * definition once to pick text colours and build the text. getBackgroundColor both paints the
 * fragment's root view, when it exists, and returns a colour to the caller. The two can differ for
 * workouts: the view is painted with the workout colour while the toolbar-based colour is
 * returned.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeaderFragment extends CheckinDetailFragment {
    private static final String WORKOUT_PLANS_URL = "//plan/workouts";
    public static final String TAG = "HeaderFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_header, container, false);

        final ICheckIn checkIn = getOldestCheckIn();
        ActivityDefinition activityDefinition = getActivityDefinition();
        XMLTypefaceTextView textView = view.findViewById(R.id.fragment_header_text_view);
        // The default pair is a dimmed date under a white title; activities with inverted colours
        // switch to a grey date and the FAB icon colour for the title.
        int grey = ContextCompat.getColor(getActivity(), R.color.white_50_alpha);
        int dateTextcolor = grey;
        int titleTextColor = Color.WHITE;
        if (DetailsBackgroundColorResolver.shouldColorsBeInverted(activityDefinition)) {
            dateTextcolor = Color.GRAY;
            titleTextColor = DetailsBackgroundColorResolver.getFabIconColor(activityDefinition);
        }
        // workout_log entries go back to the white and dimmed pair even when inverted, matching
        // the workout background that getBackgroundColor paints for them.
        if (checkIn != null && checkIn.getPrimaryValues().get("type").equals("workout_log")) {
            dateTextcolor = ContextCompat.getColor(getActivity(), R.color.white_50_alpha);
            titleTextColor = Color.WHITE;
        }
        // Text is set only when both the definition and the check-in exist; otherwise the inflated
        // layout keeps its own text.
        if (activityDefinition != null) {
            if (checkIn != null) {
                // The title is lowercased before TextUtils.capitalise, so an all-caps title is not
                // kept as all caps.
                String title = TextUtils.capitalise(activityDefinition.getTitle().toLowerCase());
                // The timestamp goes to the Date constructor, which reads it as milliseconds since
                // the epoch, and is formatted in the device's default date-time style.
                String date = SimpleDateFormat.getDateTimeInstance().format(new Date(checkIn.getTimeStamp()));
                // Workout plan entries, matched by URL ignoring case, show the check-in's
                // workout_name instead of the activity title.
                if (WORKOUT_PLANS_URL.equalsIgnoreCase(activityDefinition.getUrl())) {
                    title = checkIn.getSecondaryValues().get("workout_name").toString();
                }
                CharSequence spannable = TextUtils.createTwoLineSpannable(title, titleTextColor, date, dateTextcolor, 0.72f);
                textView.setText(spannable);
            }
        }

        return view;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }

    @Override
    public int getBackgroundColor() {
        View view = getView();
        int result = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
        // With no check-in, the toolbar colour is returned without painting the view.
        if (getOldestCheckIn() == null) {
            return result;
        }

        // Food and status check-ins use white instead of the toolbar colour.
        if (getOldestCheckIn().isTypeOf("food", "status")) {
            result = Color.WHITE;
        }

        if (view != null) {
            view.setBackgroundColor(result);
        }

        // Workouts, whether detected from the definition or marked workout_log, paint the view
        // with the workout colour, but the value returned stays as computed above.
        if (view != null && (WorkoutDetector.isWorkout(getActivityDefinition()) ||
                getOldestCheckIn().getPrimaryValues().get("type").equals("workout_log"))) {
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.workout));
        }
        return result;
    }

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }
}
