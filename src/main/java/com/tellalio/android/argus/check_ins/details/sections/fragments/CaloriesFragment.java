/*
 * Shows the oldest check-in's calories: active, basal and total counts, plus a grid of icons for
 * that day's activities. onAttach creates the chart controller with this fragment as its listener
 * and starts fetching the user profile. When the profile arrives, the counts are drawn once with
 * zero active calories and the sync service is bound through the activity. When the service
 * connects it is handed to the controller, which is given the check-in and asked to fetch, then
 * reports back through onExerciseCaloriesUpdate and onActivitiesFromSelectedDayFetched. onDetach
 * unbinds while a connection is still held.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.controllers.ConsumedCaloriesMealChartController;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTimeZone;

public class CaloriesFragment extends CheckinDetailFragment implements ConsumedCaloriesMealChartController.CheckinServiceEventListener, UserProfileRetriever.UserRetrieveListener {

    public static final String TAG = CaloriesFragment.class.getSimpleName();

    /**
     * More than this many activities makes the "more" indicator visible.
     */
    private static final int INDICATOR_LIMIT = 6;
    private TextView totalCaloriesCenteredTextview;
    private TextView activeCaloriesTextview;
    private TextView basalCaloriesTextview;
    private TextView totalCaloriesTextview;
    private View moreIndicatorView;
    private GridLayout activitiesIconsGridLayout;
    private ConsumedCaloriesMealChartController consumedCaloriesMealChartController;
    private ServiceConnection serviceConnection;
    private UserProfile mUserProfile;
    /**
     * Held while connected and cleared again when the service disconnects.
     */
    private CheckInsSyncService syncService;

    @Override
    public void onRetrieved(@Nullable UserProfile userProfile) {
        mUserProfile = userProfile;
        // Drawing with 0 active calories shows the basal and total figures before the service has
        // returned the active count.
        onExerciseCaloriesUpdate(0, userProfile);

        serviceConnection = new ServiceConnectionImplementation();

        // Binding is skipped when the fragment has no activity, and in that case no data is ever
        // fetched.
        if(getActivity() != null) {
            Intent i = new Intent(getActivity(), CheckInsSyncService.class);
            getActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
    }

    private void fetchData(){
        ICheckIn oldestCheckIn = getOldestCheckIn();
        if(oldestCheckIn != null) {
            // The controller needs the check-in set before fetching; without a check-in nothing is
            // requested.
            consumedCaloriesMealChartController.setCheckin(oldestCheckIn);
            consumedCaloriesMealChartController.fetchServiceForCalories(mUserProfile);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        consumedCaloriesMealChartController = new ConsumedCaloriesMealChartController(this);

        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The profile request is disposed on detach, and its result arrives in onRetrieved.
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    @Override
    public void onDetach() {
        // A null connection means the service disconnected or was never bound, so there is nothing
        // to unbind.
        if(serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_calories, container, false);
        totalCaloriesCenteredTextview = layout.findViewById(R.id.totalCaloriesCenteredTextview);
        activeCaloriesTextview = layout.findViewById(R.id.activeCaloriesTextview);
        basalCaloriesTextview = layout.findViewById(R.id.basalCaloriesTextview);
        totalCaloriesTextview = layout.findViewById(R.id.totalCaloriesTextview);
        moreIndicatorView = layout.findViewById(R.id.moreIndicatorView);
        activitiesIconsGridLayout = layout.findViewById(R.id.activitiesIconsGridLayout);
        return layout;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }

    /**
     * The fragment's own view is made transparent; the resolved color is only returned for the
     * caller to use.
     */
    @Override
    public int getBackgroundColor() {

        View v = getView();

        if(v!=null)
            v.setBackgroundColor(Color.TRANSPARENT);

        return DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());
    }
    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Once the connection has been cleared, a late connect callback does not hand the
            // service to the controller.
            if (serviceConnection != null) {
                syncService = ((CheckInsSyncServiceBinder)binder).getService();
                consumedCaloriesMealChartController.setService(syncService);
                fetchData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing serviceConnection here also stops onDetach from unbinding afterwards.
            consumedCaloriesMealChartController.releaseService();
            syncService = null;
            serviceConnection = null;
        }
    }

    @Override
    public void onExerciseCaloriesUpdate(int activeCalories, UserProfile userProfile){

        // The check-in counts as today when its day number equals the day number of the current
        // time; with no check-in, its day number is taken as 0.
        boolean isToday = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null)
                == (getOldestCheckIn() == null ? 0 : getOldestCheckIn().countTimestampInDays());

        ICheckIn oldestCheckIn = getOldestCheckIn();
        double cachedBasalCalories = 0;
        // The stored basal value is used as is for past days; for today it is passed with the
        // current time and the check-in's time zone to computeBasalCalories.
        if (oldestCheckIn == null || getOldestCheckIn().getBasalCalories() == null) {
            cachedBasalCalories = 0;
        } else {
            cachedBasalCalories = getOldestCheckIn().getBasalCalories().floatValue();
        }
        double basalCalories = (isToday && getOldestCheckIn() != null)
                ? CheckInCaloriesStatisticsCalculator.computeBasalCalories(cachedBasalCalories, System.currentTimeMillis(),
                getOldestCheckIn().countDateTimeZone().toTimeZone())
                : cachedBasalCalories;
        basalCalories = Math.round(basalCalories);

        // For example, 350 active calories and a basal value of 1523.6 give a basal of 1524 and a
        // total of 1874; the centered text shows the total alone.
        long totalCalories = activeCalories + Math.round(basalCalories);
        String totalCaloriesCentered = String.valueOf(totalCalories);
        CharSequence activeCaloriesSpannableString = TextUtils.createTwoLineSpannable(String.valueOf(activeCalories),
                Color.WHITE,
                getString(R.string.active_calories), Color.WHITE, 0.3f);
        CharSequence basalCaloriesSpannableString = TextUtils.createTwoLineSpannable(String.valueOf(Math.round(basalCalories)),
                Color.WHITE,
                getString(R.string.current_basal_calories), Color.WHITE, 0.3f);
        CharSequence totalCaloriesSpannableString = TextUtils.createTwoLineSpannable(String.valueOf(totalCalories),
                Color.WHITE,
                getString(R.string.current_total_calories), Color.WHITE, 0.3f);

        totalCaloriesCenteredTextview.setText(totalCaloriesCentered);
        activeCaloriesTextview.setText(activeCaloriesSpannableString);
        basalCaloriesTextview.setText(basalCaloriesSpannableString);
        totalCaloriesTextview.setText(totalCaloriesSpannableString);
    }

    @Override
    public void onActivitiesFromSelectedDayFetched(List<ConsumedCaloriesMealChartController.ActivityStub> activityStubs) {
        // An empty list returns early, so the icons from an earlier result stay on screen.
        if(ContextUtils.isDetachedOrAttachedToFinishing(this) || activityStubs.isEmpty()) {
            return;
        }

        activitiesIconsGridLayout.removeAllViews();
        // Stubs are sorted in their natural order, which sets the icon order in the grid.
        Collections.sort(activityStubs);

        // With 7 activities the indicator shows; with 6 or fewer it is hidden. Every stub still
        // gets an icon in the grid.
        int moreIndicatorVisibility = activityStubs.size() > INDICATOR_LIMIT ? View.VISIBLE : View.GONE;
        moreIndicatorView.setVisibility(moreIndicatorVisibility);

        LayoutInflater inflater = LayoutInflater.from(activitiesIconsGridLayout.getContext());

        for (ConsumedCaloriesMealChartController.ActivityStub activityStub : activityStubs) {
            View element = inflater.inflate(R.layout.calories_fragment_icon_element, activitiesIconsGridLayout, false);
            CenteredCustomFontView centeredCustomFontView = element.findViewById(R.id.calories_fragment_icon_element_customfont);
            // Each icon is the icon-font text mapped from the icon of the "activity" definition
            // with the stub's subtype.
            ActivityDefinition activityForType = ActivityDefinitionsProvider.getInstance().getActivityForType("activity", activityStub.getSubtype());
            centeredCustomFontView.setText(ArgusIconMap.getInstance().get(activityForType.getIcon()));
            activitiesIconsGridLayout.addView(element);
        }
    }

}
