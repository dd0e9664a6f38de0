/*
 * Shows a weight reading and its time in a check-in detail card. onCreateView inflates the layout
 * and keeps the value, icon and timestamp views; onViewCreated sets the icon glyph and starts
 * fetching the user profile, passing the returned handle to disposeOnDetach. When the profile
 * arrives, onRetrieved stores it and fills the value and the timestamp from the oldest check-in,
 * reading the property named by the first value definition of its activity definition. refresh
 * later replaces only the value text, and only once the profile has been stored.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeightFragment  extends CheckinDetailFragment
        implements
        UserProfileRetriever.UserRetrieveListener {

    public static final String TAG = WeightFragment.class.getSimpleName();

    /**
     * Null until onRetrieved runs; refresh reads it for the unit system and does nothing while it
     * is null.
     */
    private UserProfile userProfile;

    /**
     * The three views are bound in onCreateView, so they must not be used before the view exists.
     */
    private TextView mTextView;
    private CenteredCustomFontView mCenteredCustomFontView;
    private TextView timestampTextView;

    public WeightFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_blood_pressure, container, false);

        FrameLayout frameLayout = (FrameLayout) v.findViewById(com.cyvoria.glucosebuddyfree.R.id.frameView);
        // Transparent, so the frame draws no background of its own.
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        mTextView = (TextView) v.findViewById(com.cyvoria.glucosebuddyfree.R.id.heart_rate_fragment_textview);
        mCenteredCustomFontView = (CenteredCustomFontView) v.findViewById(R.id.fragment_heart_rate_icon);
        timestampTextView = (TextView) v.findViewById(com.cyvoria.glucosebuddyfree.R.id.textView);

        return v;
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
        return DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icon is a glyph string taken from the shared icon map under the key "weight" and
        // drawn by the custom font view.
        mCenteredCustomFontView.setText(ArgusIconMap.getInstance().get("weight").toString());
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // Retrieval runs asynchronously, and this fragment receives the result through
        // onRetrieved.
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The profile is kept before the detach check, so a later refresh can still format values
        // even if this fill is skipped.
        this.userProfile = userProfile;
        // The views cannot safely be updated once the fragment is detached or its activity is
        // finishing.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }
        ICheckIn checkIn = getOldestCheckIn();
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        // With no activity definition, or one without value definitions, there is no tag to read,
        // so both views keep their current text.
        if(activityDefinition == null || activityDefinition.getValueDefinitions() == null || activityDefinition.getValueDefinitions().isEmpty()) {
            return;
        }

        List<ValueDefinition> definitions = activityDefinition.getValueDefinitions();
        // Only the first value definition is used, and its tag names the check-in property that
        // holds the weight.
        ValueDefinition definition = definitions.get(0);
        if(definition == null) {
            return;
        }
        double weight = checkIn.getPropertyAsDouble(definition.getTag());
        // A negative reading is shown as zero, so a stored -1 displays as a weight of 0.
        if(weight < 0) {
            weight = 0;
        }
        WeightFormatter weightFormatter = new WeightFormatter();
        // The units come from the profile, falling back to its default when none is set, and the
        // precise format keeps the fractional part.
        weightFormatter.setUnitsType(userProfile.getUnitsOrDefault());
        weightFormatter.setPreciseFormat(true);

        CharSequence chs = weightFormatter.formatPlural(weight, null);
        chs = TextUtils.createSpannable(chs, Color.WHITE, "", Color.WHITE, 0.5f, "", null);
        mTextView.setText(chs);

        TimeZone timeZone = DateUtils.establishTimeZone(checkIn);

        //13:00[PM] or 1:00 PM
        SimpleDateFormat sdf;
        // The 12-hour pattern is the fallback: the device's 24-hour setting is read from the
        // activity only while it is usable, and otherwise the time shows as, for example, 01:05 PM
        // rather than 13:05.
        boolean is24HourFormat = false;
        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing() && !isDetached()) {
            is24HourFormat = android.text.format.DateFormat.is24HourFormat(activity);
            if(is24HourFormat) {
                sdf = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.getDefault());
            }
        } else {
            sdf = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.getDefault());
        }
        // Without this, the time would be rendered in the device's default zone rather than the
        // zone established from the check-in.
        sdf.setTimeZone(timeZone);

        // The check-in timestamp is treated as milliseconds since the epoch.
        String dateString = sdf.format(new Date(checkIn.getTimeStamp()));
        timestampTextView.setText(dateString);
    }

    @Override
    public void refresh(List<ICheckIn> checkIns) {
        // Only the first check-in's value is shown, and the timestamp keeps what onRetrieved set.
        // A null or empty list leaves the text unchanged, as does a call before the profile has
        // arrived: onRetrieved fills the views then.
        if (checkIns != null && checkIns.size() > 0 && userProfile != null) {
            WeightFormatter weightFormatter = new WeightFormatter();
            weightFormatter.setUnitsType(userProfile.getUnitsOrDefault());
            weightFormatter.setPreciseFormat(true);

            // Here the value comes from getValue of the first check-in rather than from a property
            // tag, and unlike onRetrieved no clamping to zero is applied.
            CharSequence chs = weightFormatter.formatPlural(checkIns.get(0).getValue(), null);
            chs = TextUtils.createSpannable(chs, Color.WHITE, "", Color.WHITE, 0.5f, "", null);

            mTextView.setText(chs);
        }
    }
}
