package com.tellalio.android.argus.reports;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection created for control over already available on server reports.
 */
public class ArchivedReportsCollection {

    /**
     * Holds all available reports.
     */
    private final List<ReportData> archivedReports = new ArrayList<>();

    /**
     * Listeners to track report set change.
     */
    private final List<DataChangedListener> dataChangedListeners = new ArrayList<>();

    /**
     * Controller which defines range of month which must be loaded.
     */
    private final MonthSpanRangeController spanRangeController = new MonthSpanRangeController();

    /**
     * Range that should be loaded from server first time.
     */
    private final TimeSpanRange currentRange;

    /**
     * Profile of the user to load reports for.
     */
    private final UserProfile userProfile;

    /**
     * App to request reports for.
     */
    private final App app;

    /**
     * Indicates if requested reports loading right now.
     */
    private boolean loadingNow;

    /**
     * Indicates if the current request was launched by loadOlder().
     */
    private boolean loadingOlder;

    /**
     * Delegate listening for request failure.
     */
    private API.OnAPIAsyncResponse<List<ReportData>> mFailureListener;

    /**
     * Creates object with current user's profile and app.
     *
     * @param app    App to request reports for.
     * @param userProfile Profile of the user to load reports for.
     */
    public ArchivedReportsCollection(App app, UserProfile userProfile) {
        Asserts.assertNotNull("userProfile", userProfile);
        Asserts.assertNotNull("app", app);

        this.userProfile = userProfile;
        this.app = app;
        // The first range is fixed here. loadLatest() always reloads it, even after loadOlder()
        // has moved the controller back.
        currentRange = this.spanRangeController.getSpanRange();
    }

    /**
     * Only failures are forwarded. They arrive after loadingNow is cleared and the range has moved
     * forward.
     */
    public void setFailureListener(API.OnAPIAsyncResponse<List<ReportData>> listener) {
        this.mFailureListener = listener;
    }


    /**
     * Gets report at specified index.
     *
     * @param index Index of report to get.
     * @return Report at specified index.
     */
    public ReportData get(int index) {
        return archivedReports.get(index);
    }

    /**
     * Gets amount of loaded reports.
     *
     * @return Amount of loaded reports.
     */
    public int size() {
        return archivedReports.size();
    }

    /**
     * Loads reports which are currently missing in archivedReports collection.
     */
    public void loadLatest() {
        // Only one request runs at a time. A call made while loading is dropped, not queued.
        if (!loadingNow) {
            loadingOlder = false;
            load(currentRange);
        }
    }

    /**
     * Loads previous month reports or current month
     * is first load was failed.
     */
    public void loadOlder() {
        if (loadingNow) {
            return;
        }

        // The controller steps back before the request. If the request fails, it steps forward
        // again, so the next call retries the same month.
        if (spanRangeController.hasPrevSpanRange()) {
            spanRangeController.moveToPrevSpanRange();
            loadingOlder = true;
            load(spanRangeController.getSpanRange());
        }
    }

    /**
     * Launches loading of specified range. About loading actually means calling
     * async get method from API for specified month and year.
     *
     * @param range Month and year to load.
     */
    private void load(TimeSpanRange range) {
        loadingNow = true;

        // Decrease by 1 millisecond so the range end stays inside the month.
        TimeSpanRange loadRange = new TimeSpanRange(range.getFromTimestamp(),
                range.getToTimestamp() - 1);

        // Example: a range ending at 5000 ms is requested up to 4999 ms, so the next month's first
        // millisecond is not included.
        ReportRequester requester = new ReportRequester(app, loadRange);
        requester.retrieveArchivedReports(userProfile, new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> apiRequest, List<ReportData> value) {
                onReportsFetched(value);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> apiRequest, APIException ex) {
                loadingNow = false;
                // Steps forward only after a failed loadOlder(), undoing its step back.
                if (loadingOlder) {
                    spanRangeController.moveToNextSpanRange();
                }

                if (mFailureListener != null) {
                    mFailureListener.onAPIRequestFailure(apiRequest, ex);
                }
            }
        });
    }

    /**
     * Called when reports retrieved by API. Adds reports to archivedReports
     * collection and re-sorts it.
     *
     * @param reports Reports which where retrieved from server.
     */
    private void onReportsFetched(List<ReportData> reports) {
        // Merges by id. Reports already held stay, and server duplicates of them are dropped. The
        // whole list is then re-sorted in ReportData's natural order.
        Set<String> ids = new HashSet<>();
        for (ReportData report : archivedReports) {
            ids.add(report.getId());
        }

        final List<ReportData> reportsToAdd = new ArrayList<>();
        for (ReportData report : reports) {
            if (!ids.contains(report.getId())) {
                reportsToAdd.add(report);
            }
        }

        archivedReports.addAll(reportsToAdd);
        Collections.sort(archivedReports);

        // Listeners run before loadingNow is cleared. A loadLatest() or loadOlder() call made from
        // onDataChanged() is therefore ignored.
        notifyDataChanged();
        loadingNow = false;
    }

    /**
     * Adds data watcher to monitor changes of report collection.
     *
     * @param watcher Watcher to use.
     */
    public synchronized void addDataWatcher(DataChangedListener watcher) {
        dataChangedListeners.add(watcher);
    }

    public synchronized void clearDataWatchers(){
        dataChangedListeners.clear();
    }

    /**
     * Checks if the report set is empty, which means that
     * it is created for the first time and nothing loaded yet.
     *
     * @return True if list contains no elements.
     */
    public boolean isEmpty() {
        // Also true after loads that failed or returned nothing.
        return archivedReports.isEmpty();
    }

    /**
     * Notifies all listeners about changed data.
     */
    private synchronized void notifyDataChanged() {
        // Iterates over a copy, so a listener may add or clear watchers during notification. The
        // set also collapses duplicate registrations, so each listener runs once per change, in no
        // fixed order.
        for (DataChangedListener listener : new HashSet<>(dataChangedListeners)) {
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Interface for tracking change of stored reports.
     */
    public interface DataChangedListener {

        /**
         * Will be invoked when collection had changed.
         */
        void onDataChanged();
    }
}
