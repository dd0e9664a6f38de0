/*
 * Shows two totals, the summed sleep duration and the count of heart-rate check-ins, plus the date
 * of the oldest counted check-in, and lets the user page older check-ins in from the API. It binds
 * a sync service on create; once connected it queries local heart-rate check-ins, then
 * loadDataFromApi records the count and oldest time. It either ends with a sleep sum query or,
 * when asked to load everything, asks the service for older pages and calls itself with the grown
 * count. Most steps end in refresh, which redraws the list and sets the button from one of three
 * loading states.
 */
package com.tellalio.android.argus.insights.totals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.OnLoadResultsListener;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeZone;

public class TotalInsightsPresenter {
    /**
     * Shown as the "includes data since" date while no oldest check-in is known.
     */
    public static final String UNKNOWN = "?";
    private static final String LOG_TAG = TotalInsightsPresenter.class.getSimpleName();
    /**
     * Loading states passed to refresh: button enabled; disabled with the spinner while loading;
     * disabled with a caption saying nothing more can be loaded.
     */
    private static final int CAN_REQUEST_MORE = 1;
    private static final int CANT_REQUEST_MORE_LOADING = 2;
    private static final int CANT_REQUEST_MORE_LOADED_ALL = 3;
    private final TotalInsightsScreen screen;
    /**
     * These two objects are the same instances the adapter lists, so writing their value fields
     * and calling notifyDataSetChanged updates the rows.
     */
    private final TotalsItems.TotalSleepDuration totalSleepDuration = new TotalsItems.TotalSleepDuration("SLEEP");
    private final TotalsItems.TotalHeartMeasurementsCount totalHeartMeasurements = new TotalsItems.TotalHeartMeasurementsCount("HEART RATE");
    private ServiceConnection serviceConnection;
    private CheckInsSyncService service;
    private TotalsAdapter adapter;
    /**
     * Time of the last check-in in the local cursor or in the latest loaded page, shown as the
     * oldest included; null until data arrives, which shows UNKNOWN.
     */
    private Long oldestCheckinTimestamp;
    private DateTimeZone oldestCheckinTimezone;


    public TotalInsightsPresenter(TotalInsightsScreen screen) {
        Asserts.assertNotNull("screen", screen);

        this.screen = screen;
    }

    public void onCreate() {
        serviceConnection = new ServiceConnectionImplementation();

        // Binding is asynchronous; data loading starts only once onServiceConnected is called.
        bindService(true);
    }

    public void onCreateView() {
        refresh(CAN_REQUEST_MORE);
    }

    public void onDestroy() {
        // Unbinding nulls serviceConnection, so a late onServiceConnected ignores the binder and
        // starts no load.
        bindService(false);
    }

    public void setUpList(RecyclerView recyclerView) {
        Asserts.assertNotNull("recyclerView", recyclerView);

        adapter = new TotalsAdapter(getItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLayoutManager(screen.getActivity()));
    }

    public void loadAllData() {
        // Until the service is connected there is nothing to load from, so the click does nothing.
        if (service == null) {
            return;
        }

        // Shows the spinner at once, before the local query returns.
        refresh(CANT_REQUEST_MORE_LOADING);
        loadData(true);
    }

    private void bindService(boolean bind) {
        Context activity = screen.getActivity();

        if (activity == null) {
            return;
        }

        if (bind) {
            Intent intent = new Intent(activity, CheckInsSyncService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; BIND_IMPORTANT and
            // BIND_ABOVE_CLIENT ask the system to rank the service at least as high as this
            // client.
            activity.bindService(intent, serviceConnection, Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE);
        } else {
            // Guards against a second unbind, which would throw IllegalArgumentException for a
            // connection that is no longer registered.
            if (serviceConnection != null) {
                activity.unbindService(serviceConnection);
                serviceConnection = null;
            }
        }
    }

    private List<TotalsItems.TotalsItem> getItems() {
        return Arrays.asList(
                totalSleepDuration,
                totalHeartMeasurements
        );
    }

    public void refresh(int canRequestMore) {
        // Service and API callbacks can arrive after the activity is gone; then nothing is drawn.
        if(isGoneOrFinishing(screen)){
            return;
        }

        refreshListContents();

        refreshTimeSince();

        // For example, CANT_REQUEST_MORE_LOADED_ALL gives a disabled button with the "impossible"
        // caption and no spinner, while CANT_REQUEST_MORE_LOADING keeps the normal caption,
        // disables the button and shows the spinner in its place.
        boolean buttonEnabled = canRequestMore == CAN_REQUEST_MORE;
        @StringRes
        int idOfLoadButtonCaption;
        if (canRequestMore == CANT_REQUEST_MORE_LOADED_ALL) {
            idOfLoadButtonCaption = R.string.load_all_data_imposible;
        } else {
            idOfLoadButtonCaption = R.string.load_all_data;
        }

        screen.setLoadButtonCaption(idOfLoadButtonCaption);
        screen.setLoadButtonEnabled(buttonEnabled);
        screen.showSpinner(canRequestMore == CANT_REQUEST_MORE_LOADING);
    }

    private void refreshTimeSince() {
        // Uses the locale's default date style; with the oldest check-in's time zone applied, the
        // date is the calendar day of that check-in where it was recorded.
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        if(oldestCheckinTimezone != null){
            dateFormat.setTimeZone(oldestCheckinTimezone.toTimeZone());
        }

        String dateText = UNKNOWN;
        if (oldestCheckinTimestamp != null) {
            dateText = dateFormat.format(oldestCheckinTimestamp);
        }

        screen.setIncludesDataSince(dateText);
    }

    private void refreshListContents() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void calculateSleepDuration() {
        calculateSleepDuration(new CheckInsSyncService.OnQueryResultsListener<Number[]>() {
            @Override
            public void onQueryResults(Number[] results) {
                // A missing, empty or null result clears the total, so the row shows an empty
                // string.
                if (results == null || results.length < 1 || results[0] == null) {
                    totalSleepDuration.value = null;
                } else {
                    Number number = results[0];

                    // Only a Double is stored; any other Number type leaves the previous value in
                    // place.
                    if (number instanceof Double) {
                        Double value = (Double) number;
                        totalSleepDuration.value = value;
                    }
                }

                // Redraws only the list; the button state was already set by the caller's refresh.
                refreshListContents();
            }
        });
    }

    private void loadData(final boolean loadEverything) {
        loadHeartRateCountFromDatabase(new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>() {
            @Override
            public void onQueryResults(CheckInsCursor cursor) {
                if(isGoneOrFinishing(screen)){
                    return;
                }

                // The cursor's last row is used as the oldest local heart-rate check-in, and the
                // cursor's count becomes the starting total.
                int lastElement = cursor.getCount() - 1;
                ICheckIn lastCheckin = cursor.getObjectAtPosition(lastElement);
                loadDataFromApi(loadEverything, cursor.getCount(), lastCheckin);
            }
        });
    }

    private void loadDataFromApi(final boolean loadEverything, int count, ICheckIn lastPresentCheckIn) {
        if(isGoneOrFinishing(screen)){
            return;
        }

        // The count is a running total: the local row count first, then the previous total plus
        // each loaded page's size.
        totalHeartMeasurements.value = count;

        boolean canLoadMore = service.canLoadOlder();

        // With no check-ins or no last check-in, paging stops whatever the service reports.
        if (count > 0 && lastPresentCheckIn != null) {
            oldestCheckinTimestamp = lastPresentCheckIn.getTimeStamp();
            oldestCheckinTimezone = lastPresentCheckIn.countDateTimeZone();
        } else {
            canLoadMore = false;
        }

        // Stops here when nothing older is available or only the first load was asked for; the
        // sleep sum is queried and the button stays enabled only if more can still be loaded.
        if (!canLoadMore || !loadEverything) {
            calculateSleepDuration();

            int loadingState = CAN_REQUEST_MORE;
            if (!canLoadMore) {
                loadingState = CANT_REQUEST_MORE_LOADED_ALL;
            }

            refresh(loadingState);
            return;
        }

        refresh(CANT_REQUEST_MORE_LOADING);

        // Each successful page calls this method again with the total raised by the page size and
        // the page's last check-in; an empty page passes null, which ends paging with LOADED_ALL
        // on the next call. For example, 50 local rows and pages of 20 and then 0 give totals 70
        // and 70, then finish.
        service.loadOlder(new OnLoadResultsListener() {
            @Override
            public void onLoadResultsSuccess(CheckInsRequest request, CheckIns checkIns) {
                List<ICheckIn> result = checkIns.getCheckIns();
                ICheckIn lastCheckIn = null;

                if (result.isEmpty()) {
                    lastCheckIn = null;
                } else {
                    lastCheckIn = result.get(result.size() - 1);
                }

                // The sleep total is recomputed after each page, so that row updates while paging
                // goes on.
                calculateSleepDuration();

                loadDataFromApi(loadEverything, totalHeartMeasurements.value + result.size(), lastCheckIn);
            }

            @Override
            public void onLoadResultsFailure(CheckInsRequest request, APIException exception) {
                // On failure, the button is re-enabled so the user can retry, and the error
                // handler runs only when the host is a FragmentActivity.
                refresh(CAN_REQUEST_MORE);

                if (screen.getActivity() instanceof FragmentActivity) {
                    ExceptionHandlerResolver.resolveApiFailure((FragmentActivity) screen.getActivity(), request, exception, null);
                }
            }
        });
    }

    private boolean isGoneOrFinishing(TotalInsightsScreen screen) {
        Context activity = screen.getActivity();

        if(activity == null){
            return true;
        }

        // Any context that is not an Activity is treated as gone.
        if(activity instanceof Activity){
            return ContextUtils.isGoneOrFinishing((Activity) activity);
        }

        return true;
    }

    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // serviceConnection is null after unbinding, so a connection that completes after
            // destroy is ignored.
            if (serviceConnection != null) {
                CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) iBinder;
                service = binder.getService();

                // The first load only reads local check-ins and fills the totals; it does not page
                // from the API.
                loadData(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // loadAllData checks this field, so clicks do nothing until the service is connected
            // again.
            service = null;
        }
    }


    /**
     * Asks the service for the SUM of the "duration" value over "sleepreport" check-ins; the
     * listener reads the sum from the first result.
     */
    private void calculateSleepDuration(CheckInsSyncService.OnQueryResultsListener<Number[]> listener) {
        // calculate stats for sleep
        Statistic totalSleepDuration = new Statistic(StatisticMethod.SUM, StatisticType.VALUE, "duration");

        service.queryCheckInsStatisticsAsynchronously(
                new Statistic[]{totalSleepDuration},
                "sleepreport",
                null,
                null,
                null,
                listener);
    }

    private void loadHeartRateCountFromDatabase(CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener) {
        // Queries the "heartrate" check-ins; the listener receives a cursor whose count and last
        // row feed loadDataFromApi.
        service.queryCheckInsByTypeAsynchronously("heartrate", null, listener);
    }
}
