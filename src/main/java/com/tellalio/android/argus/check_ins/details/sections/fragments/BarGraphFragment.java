/*
 * Shows a bar chart for the oldest check-in, picking its data and drawing rules by the check-in
 * type ("steps" or "sleepreport"). After the view is created it fetches the current user profile;
 * once the profile arrives it binds the check-ins sync service through the application context.
 * When the service connects, loadDetails picks a load strategy and asks a property provider for
 * the data, which comes back through onPropertyFetchSuccess or onPropertyFetchError. onDestroyView
 * unbinds and nulls the connection, so any later profile or service callback does nothing. Layout
 * listeners added before the graph view exists are held in a list and attached in onCreateView.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.StepsDetailDescriptor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.charts.BarGraph;
import com.tellalio.android.argus.view.charts.BarGraphAdapter;
import com.tellalio.android.argus.view.charts.BarGraphDataLoadStrategy;
import com.tellalio.android.argus.view.charts.CheckInFragmentedAndNormalPropertyProvider;
import com.tellalio.android.argus.view.charts.sleeptime.SleepTimeBarGraphLoadStrategy;
import com.tellalio.android.argus.view.charts.steps.StepsBarGraphLoadStrategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BarGraphFragment extends CheckinDetailFragment implements StepsDetailDescriptor.UpdateLayoutListener,
        CheckInFragmentedAndNormalPropertyProvider.CheckInPropertyFetchListener,
        UserProfileRetriever.UserRetrieveListener {

    public static final String TAG = BarGraphFragment.class.getSimpleName();
    private static final String LOG_TAG = BarGraphFragment.class.getSimpleName();

    /**
     * Holds listeners added while barGraph is still null; onCreateView hands every entry to the
     * graph each time it runs.
     */
    private final List<StepsDetailDescriptor.UpdateLayoutListener> updateLayoutListenerList = new ArrayList<>();
    private BarGraph barGraph;
    private TextView informationTextView;
    private TextView typeTextview;
    private UserProfile userProfile;
    private BarGraphDataLoadStrategy barGraphDataLoadStrategy;

    /**
     * Set in onServiceConnected and cleared on disconnect; loadDetails passes it to the property
     * provider.
     */
    private CheckInsSyncServiceBinder syncServiceBinder;
    private ServiceConnection serviceConnection;
    /**
     * True only between a bindService call in onRetrieved and the unbind in onDestroyView, so
     * unbinding is attempted only for a connection that was bound.
     */
    private boolean serviceBound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_bar_graph, container, false);

        // The root view's height is the display height divided by 2.07; for a 1920 px tall display
        // that gives (int) 927.5 = 927 px.
        Point displaySize = UiUtils.getDisplaySize(requireContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        // 14 dp and 46 dp are scaled by screen density, so at density 2.0 the graph gets 28 px
        // side margins and 92 px top and bottom margins.
        int marginHorizontalPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        int marginVerticalPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
        layoutParams.setMargins(marginHorizontalPixels, marginVerticalPixels, marginHorizontalPixels, marginVerticalPixels);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams barGraphViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ((double)displaySize.y / 2.07)
        );

        layout.setLayoutParams(barGraphViewParams);
        barGraph = layout.findViewById(R.id.fragment_bar_graph_view);
        barGraph.setLayoutParams(layoutParams);

        informationTextView = layout.findViewById(R.id.fragment_bar_graph_information_textview);
        typeTextview = layout.findViewById(R.id.fragment_bar_graph_type);

        // Listeners that were buffered before the graph existed are attached here, in the order
        // they were added.
        for(StepsDetailDescriptor.UpdateLayoutListener updateLayoutListener : updateLayoutListenerList){
            barGraph.addUpdateLayoutListener(updateLayoutListener);
        }
        return layout;
    }

    /**
     * The buffered list is always cleared, and the graph's listeners too once the graph exists.
     */
    public void clearUpdateLayoutListeners(){
        updateLayoutListenerList.clear();
        if(barGraph != null) {
            barGraph.clearUpdateLayoutListener();
        }
        }

    /**
     * Before onCreateView has run, the listener is buffered; after that it goes straight to the
     * graph.
     */
    public void addUpdateLayoutListener(StepsDetailDescriptor.UpdateLayoutListener updateLayoutListener) {
        if(barGraph == null) {
            updateLayoutListenerList.add(updateLayoutListener);
        } else {
            barGraph.addUpdateLayoutListener(updateLayoutListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh connection is made for each view; onRetrieved binds only while this field is
        // non-null.
        serviceConnection = new ServiceConnectionImplementation();

        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The retrieval is disposed on detach; its result arrives in onRetrieved.
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    @Override
    public void onDestroyView() {
        // Unbinding happens whenever bindService was called for the current connection.
        if (serviceBound && serviceConnection != null){
            // Unbinds through the same application context that onRetrieved bound with.
            Context mContext = AppContextProvider.getContext();
            mContext.unbindService(serviceConnection);
        }
        serviceBound = false;
        // Clearing the connection turns a late onRetrieved or onServiceConnected into a no-op for
        // the destroyed view.
        serviceConnection = null;
        super.onDestroyView();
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

    @Override
    public boolean isFabAttached() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        // Besides returning the resolved color, this paints the fragment's own view with it when
        // the view exists.
        int backgroundColor = DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());

        View view = getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }

        return backgroundColor;
    }

    @Override
    public void updateLayout(Map<String, Number> params) {
        // Both "timestamp" and "mean_percent" must be present; otherwise the error is logged and
        // the label stays as it was.
        if(params == null){
            return;
        }

        Number timestamp = params.get("timestamp");
        Number meanPositionPercent = params.get("mean_percent");

        if(timestamp == null || meanPositionPercent == null){
            Log.e(LOG_TAG, "updateLayout: Values are incorrect! timestampNumber: " + timestamp + " meanNumber: " + meanPositionPercent);
            return;
        }

        long timestampInSeconds = timestamp.longValue();
        float meanInPercent = meanPositionPercent.floatValue();

        String timeFormattedString = barGraph.getBarGraphAdapter().getTimeFormat().format(new Date(timestampInSeconds));
        String sectionType = getString(R.string.global_awake);
        // The share is 1 minus the mean: a mean of 0.95 gives 0.05 (awake), a mean of 0.7 gives
        // 0.3 (light sleep), and a mean of 0.2 gives 0.8 (deep sleep).
        double deepSleepInPercent = 1 - meanInPercent;
        if(deepSleepInPercent < 0.1){
            sectionType = getString(R.string.global_awake);
        } else if(deepSleepInPercent < 0.6){
            sectionType = getString(R.string.global_light_sleep);
        } else {
            sectionType = getString(R.string.global_deep_sleep);
        }

        // The label shows the formatted time in gray, a space, then the sleep stage in white.
        typeTextview.setText(TextUtils.createSpannable(timeFormattedString, Color.GRAY, sectionType, Color.WHITE, 1.1f, " ", null));
    }

    // region CheckInPropertyFetchListener interface

    @Override
    public void onPropertyFetchSuccess(List list) {
        // Results that arrive after the fragment is detached, or while its activity finishes, are
        // dropped.
        if(ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        barGraph.setVisibility(View.VISIBLE);
        informationTextView.setVisibility(View.GONE);

        try{
            // The adapter is sized to the graph's current width and height, filled with chart
            // elements converted from the fetched list for the oldest check-in and the user
            // profile, then set on the graph.
            BarGraphAdapter adapter = barGraphDataLoadStrategy.getAdapter(getContext());
            adapter.onSizeChanged(barGraph.getWidth(), barGraph.getHeight());
            adapter.prepareData(getOldestCheckIn(), barGraphDataLoadStrategy.convertCheckInFragmentToChartElement(getOldestCheckIn(), list, userProfile));
            barGraph.setAdapter(adapter);
        } catch (Exception ex){
            barGraph.setVisibility(View.GONE);
            informationTextView.setVisibility(View.VISIBLE);
            Log.e(LOG_TAG, "Error occurred while rendering the chart", ex);
            ToastUtils.makeErrorToast(getContext(), getString(R.string.rendering_chart_error), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onPropertyFetchError(String errorMessage) {
        if(ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        // The provider's error message is shown to the user as it is.
        ToastUtils.makeErrorToast(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    //endregion

    // region UserRetrieveListener interface
    @Override
    public void onRetrieved(@Nullable UserProfile userProfile) {
        this.userProfile = userProfile;

        if (serviceConnection != null) {
            Context mContext = AppContextProvider.getContext();
            Intent i = new Intent(mContext, CheckInsSyncService.class);
            // Binding only happens once the profile is known, so the profile is in place before
            // onServiceConnected starts loading.
            mContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            serviceBound = true;
        }
    }
    // endregion UserRetrieveListener interface


    private BarGraphDataLoadStrategy getBarGraphDataLoadStrategy(String type){
        // Only "steps" and "sleepreport" map to a strategy; any other type gives null, and
        // loadDetails then stops without fetching.
        if(type.equals("steps")){
            return new StepsBarGraphLoadStrategy();
        } else if(type.equals("sleepreport")){
            return new SleepTimeBarGraphLoadStrategy();
        }

        return null;
    }

    private void loadDetails(ICheckIn checkIn){
        if (checkIn == null || checkIn.getType() == null) {
            return;
        }
        barGraphDataLoadStrategy = getBarGraphDataLoadStrategy(checkIn.getType());

        if(barGraphDataLoadStrategy == null) {
            return;
        }

        // The provider reads the strategy's property for the check-in through the sync service
        // binder and reports back to this fragment's fetch listener methods.
        new CheckInFragmentedAndNormalPropertyProvider<>(barGraphDataLoadStrategy.getPropertyName(), this)
               .fetchProperty(checkIn, syncServiceBinder);
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // A connection arriving after onDestroyView finds serviceConnection null and loads
            // nothing.
            if (serviceConnection != null) {
                syncServiceBinder = (CheckInsSyncServiceBinder) service;
                loadDetails(getOldestCheckIn());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            syncServiceBinder = null;
        }

    }
}
