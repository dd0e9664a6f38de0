/*
 * Shows a list of blood-pressure check-ins under a sticky header that holds average statistics,
 * with the queries run by a bound sync service. onCreate binds the service. Once it connects,
 * "bloodpressure" queries return cursors through the results listener, which swaps each cursor
 * into the adapter and shows or hides the empty message. The adapter's data-set observer re-runs
 * the query when the data changes, except while the fragment is swapping cursors itself. Each
 * resume subscribes to the user profile; each emission from the latest subscription rebuilds the
 * premium-aware time-span listener and the statistics child fragment, then refreshes the list.
 */
package com.tellalio.android.argus.bloodpressure;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.adapters.CheckInsCursorListAdapter;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.formatters.BloodPressureDiastolicFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.BloodPressureStatolicFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.insights.InsightsStatistic;
import com.tellalio.android.argus.insights.TimeSpanFilteringListener;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.TimeSpanChangeListenerFactory;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.cyvoria.glucosebuddyfree.R;

import hell.views.Checkable;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as the span-range listener for its statistics child fragment and as a premium watcher,
 * handing most time-span decisions to timeSpanRangeChangedListener.
 */
public class BloodPressureFragment extends DisposableFragment implements OnTimeSpanRangeChangedListener, PremiumStatusHandler.PremiumWatcher, TimeSpanFilteringListener {
    private static final String LOG_TAG = "BloodPressureFragment";
    private static final String FRAGMENT_TAG_STATISTICS = "Statistics";
    /**
     * Built from resources by setTimeSpanRangeChangedListener on each profile emission and premium
     * change; null until the first of those.
     */
    private OnTimeSpanRangeChangedListener timeSpanRangeChangedListener;
    private BloodPressureCheckInListViewBinder checkInListViewBinder;
    private View fragmentView;
    private ListView insightsListView;
    private Context applicationContext;
    private ServiceConnection serviceConnection;
    /**
     * Latest cursor delivered by the service; replaced in onQueryResults and closed in onDestroy.
     */
    private CheckInsCursor cursor;
    private CheckInsCursorListAdapter cursorAdapter;
    private CheckInsSyncService syncService;
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener;
    private ArrayList<InsightsStatistic> insightsStatistics;
    private RelativeLayout emptyTextMessage;
    /**
     * Set once the adapter has shown at least one row since the last profile emission; it keeps
     * the empty message hidden when a later query returns zero rows.
     */
    private boolean measurementTaken;
    /**
     * False after each profile emission and true again 1000 ms later; while false,
     * shouldChangeTimeSpanRangeController returns false.
     */
    private boolean isLoaded;
    /**
     * Incremented on each resume; every profile subscription captures its own value, so emissions
     * from subscriptions made by earlier resumes can be told apart and dropped.
     */
    private int userSubscriptionGeneration;
    /**
     * Checked and cleared in onServiceConnected, where true causes one onRefresh once the service
     * and listener are available.
     */
    private boolean loadNewest;
    /**
     * Raised around changeCursor so the observer ignores the fragment's own cursor swap; otherwise
     * each result would fire onChanged, start a new query, swap again and loop.
     */
    private boolean ignoreOnDataSetChanged;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            reQueryIfPossible();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            reQueryIfPossible();
        }

        // Runs only after the adapter and a first cursor exist; null bounds ask for check-ins
        // without a time range.
        private void reQueryIfPossible() {
            if (!ignoreOnDataSetChanged && cursorAdapter != null && cursor != null) {
                runAsyncQuery(null, null);
            }
        }
    };
    /**
     * Collapses the header with a fade applied to the span-range checkables group; if the header
     * lacks that group, an empty builder gives no animation.
     */
    private final HeaderStikkyAnimator materialLikeAnimator = new HeaderStikkyAnimator() {
        @NonNull
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            View spanRangeView =
                getHeader().findViewById(R.id.checkables_group_insights_statistic_spans);
            if (spanRangeView != null) {
                return AnimatorBuilder.create().applyFade(spanRangeView, 0);
            } else {
                return AnimatorBuilder.create();
            }
        }

        @Override
        protected void onAnimatorReady() {
            super.onAnimatorReady();
        }

        @Override
        public void onScroll(int scrollY) {
            super.onScroll(scrollY);
        }
    };

    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new BloodPressureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the parent here because the fragment manager attaches the returned view.
        fragmentView = inflater.inflate(com.tellalio.android.argus.R.layout.fragment_bloodpressure_insight, viewGroup, false);
        // Obtain context from inflated view
        Context context = fragmentView.getContext();
        checkInListViewBinder = new BloodPressureCheckInListViewBinder();
        insightsListView = fragmentView.findViewById(com.tellalio.android.argus.R.id.list_view_insights);
        insightsListView.setHeaderDividersEnabled(true);
        Drawable separator = checkInListViewBinder.createSeparatorDrawable(context);
        if (separator != null) {
            insightsListView.setDivider(separator);
            insightsListView.setDividerHeight(1);
        }

        // The adapter survives view re-creation; on the first view it starts with the current
        // cursor, which may still be null before any query result.
        if (cursorAdapter == null) {
            cursorAdapter = createCheckInsAdapter(getActivity(), cursor);
        }

        // syncService is still null if the service has not connected yet; onServiceConnected sets
        // the loader again when it does.
        cursorAdapter.setCheckInsFragmentsLoader(syncService);
        insightsListView.setAdapter(cursorAdapter);
        emptyTextMessage = fragmentView.findViewById(com.tellalio.android.argus.R.id.emptyTextMessage);
        emptyTextMessage.setVisibility(View.GONE);
        // Inflated with no parent and made non-clickable and disabled so the footer does not act
        // as a list item.
        View listViewfooter = inflater.inflate(com.tellalio.android.argus.R.layout.footer_food_diary, null, false);
        listViewfooter.setClickable(false);
        listViewfooter.setEnabled(false);
        insightsListView.addFooterView(listViewfooter);
        View headerNavBar = fragmentView.findViewById(com.tellalio.android.argus.R.id.header_nav_bar);
        headerNavBar.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), com.tellalio.android.argus.R.color.blood_pressure_dark));
        View headerView = fragmentView.findViewById(com.tellalio.android.argus.R.id.headerView);

        CenteredCustomFontView toolbar_back_arrow = fragmentView.findViewById(R.id.toolbar_back_arrow);
        toolbar_back_arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        toolbar_back_arrow.setOnClickListener(v -> {
            Objects.requireNonNull(getActivity()).finish();
        });

        Button btnRecord = fragmentView.findViewById(com.tellalio.android.argus.R.id.btnRecord);
        if (btnRecord != null) {
            btnRecord.setOnClickListener(v -> AddMultiCheckinActivity.start(getActivity(),
                "bloodpressure"));
        }
        // Pins headerView to the list; the header shrinks to no less than 190 dp (converted to
        // pixels for the screen density), animates through materialLikeAnimator, and touches under
        // it are not passed to the list.
        StikkyHeaderBuilder.stickTo(insightsListView)
            .setHeader(headerView)
            .minHeightHeader(Utils.getInstance(getActivity()).dp2px(190))
            .animator(materialLikeAnimator)
            .allowTouchBehindHeader(false)
            .build();

        return fragmentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the hosting activity, so the binding is not tied to an
        // activity instance.
        applicationContext = AppContextProvider.getContext();
        onQueryResultsListener = new OnQueryResultsListenerImplementation();
        serviceConnection = new ServiceConnectionImplementation();
        // The binding uses the application context, so unbindService must be called on that same
        // context. The binding is made once per onCreate and released in onDestroy.
        // BIND_AUTO_CREATE starts the service if it is not running.
        applicationContext.bindService(new Intent(applicationContext,
                        CheckInsSyncService.class),
                serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unbinding first, then nulling serviceConnection, makes late connection callbacks ignore
        // themselves and stops the disconnect handler from rebinding.
        super.onDestroy();
        // Unbind now
        if (serviceConnection != null) {
            applicationContext.unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Called while resumed, since the observer is added in onResume and removed in onPause.
     */
    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        // On Premium change, we must recreate the controller.
        setTimeSpanRangeChangedListener();
    }

    /**
     * getResources needs the fragment to be attached, so this must run between attach and detach.
     */
    private void setTimeSpanRangeChangedListener() {
        timeSpanRangeChangedListener =
            TimeSpanChangeListenerFactory.promptingUpgradeTo("com.cyvoria.glucosebuddyfree").create(getResources());
    }

    @Override
    public void onPause() {
        // Pairs with the add in onResume so premium updates arrive only while the fragment is
        // resumed.
        PremiumStatusHandler.removePremiumObserver( this );
        super.onPause();
    }

    @Override
    public void onResume() {
        PremiumStatusHandler.addPremiumObserver( this );
        // Example: the first resume makes generation 1; pause and resume make generation 2. An
        // emission from the first subscription sees 1 != 2 and returns. Subscriptions are disposed
        // only on detach, so the older one can still emit.
        final int subscriptionGeneration = ++userSubscriptionGeneration;
        disposeOnDetach(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            // Only the subscription made by the latest resume handles emissions.
            if (subscriptionGeneration != userSubscriptionGeneration) return;
            // Both flags are reset per emission so the empty message and the span-range gate are
            // worked out again for the refreshed data.
            measurementTaken = false;
            isLoaded = false;
            super.onResume();
            setTimeSpanRangeChangedListener();
            addInsights();
            onRefresh();
            // Controller changes requested in the first 1000 ms after an emission are refused,
            // because isLoaded is still false then.
            new Handler().postDelayed(() -> isLoaded = true, 1000);
        }));
        super.onResume();
    }

    /**
     * Returns early when no view exists yet. It builds three averages (heart rate, systolic and
     * diastolic), each with a field key and its formatter. The list only reaches a newly created
     * statistics fragment; one found by tag keeps its earlier list.
     */
    void addInsights()
    {
        if (fragmentView == null) return;
        HeartRateFormatter heartRateFormatter = new HeartRateFormatter();
        BloodPressureStatolicFormatter bloodPressureStatolicFormatter = new BloodPressureStatolicFormatter();
        BloodPressureDiastolicFormatter bloodPressureDiastolicFormatter = new BloodPressureDiastolicFormatter();
        insightsStatistics = new ArrayList<>();

        insightsStatistics.add(new InsightsStatistic("Avg Heart Rate", StatisticMethod.AVERAGE, StatisticType.VALUE, "heartrate",
                heartRateFormatter));
        insightsStatistics.add(new InsightsStatistic("Avg Systolic", StatisticMethod.AVERAGE, StatisticType.VALUE, "systolic",
                bloodPressureStatolicFormatter));
        insightsStatistics.add(new InsightsStatistic("Avg Diastolic", StatisticMethod.AVERAGE, StatisticType.VALUE, "diastolic",
                bloodPressureDiastolicFormatter));
        LinearLayout container =
                fragmentView.findViewById(com.tellalio.android.argus.R.id.header_insight_container);
        addInsightStatistics(container, getActivity());
    }

    /**
     * Does nothing before the service connects; in that case onServiceConnected runs its own first
     * query when no cursor exists yet.
     */
    public void onRefresh() {
        Log.d(LOG_TAG, "onRefresh()");
        if (syncService != null) {
            syncService.queryCheckInsByTypeAsynchronously("bloodpressure", null,
                    onQueryResultsListener);
        }
    }

    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity sender, IHRInsightsStatisticsFragment sourceFragment, TimeSpanRangeController spanRangeController) {
        // isLoaded is tested first, so the delegate is not consulted while it is false.
        return isLoaded && timeSpanRangeChangedListener.shouldChangeTimeSpanRangeController(sender, sourceFragment, spanRangeController);
    }

    @Override
    public void onChangeTimeSpanRangeController(Activity sender, IHRInsightsStatisticsFragment sourceFragment, TimeSpanRangeController spanRangeController) {
        timeSpanRangeChangedListener.onChangeTimeSpanRangeController(sender, sourceFragment, spanRangeController);
    }

    @Override
    public void setupTimeSpanRangeViewForController(Activity sender, IHRInsightsStatisticsFragment sourceFragment, TimeSpanRangeController spanRangeController, Checkable spanRangeView) {
        if (timeSpanRangeChangedListener != null) {
            timeSpanRangeChangedListener.setupTimeSpanRangeViewForController(sender, sourceFragment, spanRangeController, spanRangeView);
        }
    }

    private void addInsightStatistics(LinearLayout container, Context context) {
        // The two containers are added only when the id is missing, so calls on repeated profile
        // emissions do not stack duplicates.
        if (container.findViewById(com.tellalio.android.argus.R.id.list_view_header) == null) {
            FrameLayout statisticsContainer = new FrameLayout(context);
            statisticsContainer.setId(com.tellalio.android.argus.R.id.list_view_header);
            statisticsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(statisticsContainer);
            FrameLayout blogContainer = new FrameLayout(context);
            blogContainer.setId(com.tellalio.android.argus.R.id.list_view_header_blog);
            blogContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(blogContainer);
        }

        // An existing child found by tag is reused with its state; only a new one gets this
        // fragment registered as its span-range listener.
        Fragment statisticsFragment =
                getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);
        if (statisticsFragment == null) {
            statisticsFragment = IHRInsightsStatisticsFragment.newInstance("bloodpressure", null, insightsStatistics);
            ((IHRInsightsStatisticsFragment) statisticsFragment).setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(this);
        }

        // Runs even for a reused fragment, placing it in the list_view_header container under the
        // same tag.
        replaceStatisticsFragment(statisticsFragment);
    }


    private void replaceStatisticsFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(com.tellalio.android.argus.R.id.list_view_header, newFragment, FRAGMENT_TAG_STATISTICS);
        // This can run from an asynchronous emission after state has been saved, where commit
        // would throw IllegalStateException; in that case the change is not restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing until the service is bound and the results listener exists; results arrive
     * through onQueryResultsListener.
     */
    private void runAsyncQuery(Long fromTimestamp, Long toTimestamp) {
        if (syncService != null && onQueryResultsListener != null) {
            Log.d(LOG_TAG, "runAsyncQuery() executed");
            syncService.queryCheckInsByTypeAsynchronously(
                    "bloodpressure", null, fromTimestamp, toTimestamp, onQueryResultsListener);
        }
    }

    /**
     * The observer is registered at creation, so every adapter made here triggers re-queries when
     * its data changes.
     */
    private CheckInsCursorListAdapter createCheckInsAdapter(Context context, CheckInsCursor theCursor) {
        CheckInsCursorAdapter checkInsCursorAdapter = new CheckInsCursorAdapter(context, theCursor);
        checkInsCursorAdapter.registerDataSetObserver(dataSetObserver);
        return checkInsCursorAdapter;
    }

    @Override
    public void filterData(TimeSpanFilteringInput timeSpanFilteringInput) {
        // A null input is ignored; otherwise the span range's two timestamps are passed as the
        // query bounds.
        if (timeSpanFilteringInput != null) {
            runAsyncQuery(timeSpanFilteringInput.getSpanRange().getToTimestamp(),
                    timeSpanFilteringInput.getSpanRange().getFromTimestamp());
        }
    }

    /**
     * Stores the bound service, hands it to the adapter, runs the first query, and rebinds after
     * an unexpected disconnect.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // serviceConnection is nulled in onDestroy after unbinding, so a callback that
            // arrives late is ignored instead of holding on to the service.
            if (serviceConnection != null) {
                // The cast works only for the local binder type the service returns in this
                // process.
                CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
                CheckInsSyncService theSyncService = binder.getService();
                syncService = theSyncService;

                // The adapter may already exist from onCreateView with a null loader, so it gets
                // the service now.
                if (cursorAdapter != null) {
                    cursorAdapter.setCheckInsFragmentsLoader(binder.getService());
                }

                // Only the first load happens here; later loads come from the observer, onRefresh
                // or filterData.
                if (cursor == null) {
                    runAsyncQuery(null, null);
                }

                CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> cachedQueryResultsListener =
                        BloodPressureFragment.this.onQueryResultsListener;
                if (loadNewest && theSyncService != null && cachedQueryResultsListener != null) {
                    loadNewest = false;
                    onRefresh();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // Clearing the field makes runAsyncQuery and onRefresh skip queries until the service
            // reconnects.
            syncService = null;
            if (cursorAdapter != null) {
                cursorAdapter.setCheckInsFragmentsLoader(null);
            }

            // Perform a reconnect as we need the service
            if (serviceConnection != null) {
                // Rebinds with the same flags as onCreate, but only while the fragment is not
                // destroyed.
                applicationContext.bindService(new Intent(applicationContext,
                                CheckInsSyncService.class),
                        serviceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    }

    private class OnQueryResultsListenerImplementation
            implements CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {

        /**
         * Counts consecutive null results; any non-null result resets it.
         */
        private int retryCount = 0;

        @Override
        public void onQueryResults(CheckInsCursor theCursor) {
            Log.d(LOG_TAG, "On Query Results");
            if (theCursor == null) {
                // Retry a few times when no cursor was delivered
                if(retryCount < 3) {
                    runAsyncQuery(null, null);
                    retryCount++;
                }
                return;
            }

            retryCount = 0;
            cursor = theCursor;
            if (cursorAdapter != null) {
                // Change cursor
                ignoreOnDataSetChanged = true;
                cursorAdapter.changeCursor(cursor);
                ignoreOnDataSetChanged = false;
            } else if (insightsListView != null) {
                cursorAdapter = createCheckInsAdapter(insightsListView.getContext(), cursor);
            } else {
                // Close cursor
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                cursor = null;
            }

            // Once any result had rows, measurementTaken stays true until the next profile
            // emission resets it.
            if (cursorAdapter != null && cursorAdapter.getCount() > 0) {
                measurementTaken = true;
            }

            if (cursor != null) {
                // Example: the first query returns 0 rows, so the message shows. If an earlier
                // result had 5 rows, measurementTaken is true and a later empty result keeps the
                // message hidden.
                if (cursor.getCount() == 0 && !measurementTaken) {
                    emptyTextMessage.setVisibility(View.VISIBLE);
                    insightsListView.setHeaderDividersEnabled(false);
                } else {
                    emptyTextMessage.setVisibility(View.GONE);
                    insightsListView.setHeaderDividersEnabled(true);
                }
            }
        }
    }

    /**
     * Renders each row through the fragment's binder and opens the detail screen on click.
     */
    private class CheckInsCursorAdapter extends CheckInsCursorListAdapter {

        /**
         * One listener is shared by all rows; it reads the row's position from the holder stored
         * in the view tag, because views are recycled.
         */
        private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtain check in
                CheckInListViewBinder.CheckInViewHolder checkInViewHolder = (CheckInListViewBinder.CheckInViewHolder) v.getTag();
                // The item is looked up through the fragment's current adapter, so a click before
                // any adapter exists does nothing.
                if (cursorAdapter != null) {
                    // Get entry
                    ICheckIn checkIn =
                            cursorAdapter.getItem(checkInViewHolder.getPosition());
                    if (checkIn != null) {
                        // A null item, such as one whose position is outside the current cursor,
                        // opens nothing.
                        CheckinDetailActivity.start(checkIn);
                    }
                }
            }
        };
        private final LayoutInflater layoutInflater;

        public CheckInsCursorAdapter(Context context, CheckInsCursor cursor) {
            super(context, cursor);
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CheckInListViewBinder.CheckInViewHolder checkInViewHolder;
            // A new row gets its holder stored as the tag and the shared click listener; a
            // recycled row reuses both.
            if (convertView == null) {
                checkInViewHolder = checkInListViewBinder.createView(layoutInflater, parent);
                checkInViewHolder.rootView.setTag(checkInViewHolder);
                checkInViewHolder.rootView.setOnClickListener(onItemClickListener);
            } else {
                checkInViewHolder = (CheckInListViewBinder.CheckInViewHolder) convertView.getTag();
            }

            // Updated on every bind so the click listener opens the check-in this recycled view
            // currently shows.
            checkInViewHolder.setPosition(position);
            ICheckIn checkIn = getItem(position);
            checkInListViewBinder.renderView(checkIn, checkInViewHolder);

            return checkInViewHolder.rootView;
        }
    }
}
