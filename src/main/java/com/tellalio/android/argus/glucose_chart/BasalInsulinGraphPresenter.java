/*
 * Loads the last seven days of basal insulin check-ins for the bar chart fragment. onViewReady
 * binds the sync service and loads once it is ready. onRefresh reconnects and loads again, so it
 * depends on onViewReady having created the helper. Each load filters medicine check-ins to the
 * basal type, groups their values by day index from the period start, and sorts the model's others
 * list. The result is sent to the view's renderChart. detachView disposes pending loads, unbinds,
 * and drops the view and context.
 */
package com.tellalio.android.argus.glucose_chart;

import android.content.Context;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.glucose_chart.model.GlucoseBarGraphModel;
import com.tellalio.android.argus.glucose_chart.model.GlucoseChartModel;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class BasalInsulinGraphPresenter implements InsulinGraphContact.Presenter {
    private static final int DAYS_PERIOD = 7;

    private CompositeDisposable disposables = new CompositeDisposable();

    private CheckinsSyncServiceConnectionHelper syncServiceConnectionHelper;
    private InsulinGraphContact.View view;
    private Context context;

    public BasalInsulinGraphPresenter(InsulinGraphContact.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onViewReady() {
        syncServiceConnectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        syncServiceConnectionHelper.setOnServiceReadyListener((checkInsSyncService, isFetchingInProgress) ->
                onServiceReady(checkInsSyncService));
        syncServiceConnectionHelper.bindService();
    }

    @Override
    public void onRefresh() {
        syncServiceConnectionHelper.connect((checkInsSyncService, isFetchingInProgress) ->
                onServiceReady(checkInsSyncService));
    }

    private void onServiceReady(CheckInsSyncService checkInsSyncService) {
        DateTime now = DateTime.now();
        // The period starts at midnight seven days ago, so it spans the whole of that day through
        // now, eight calendar days in all.
        DateTime startDateTime = now.minusDays(DAYS_PERIOD).withTimeAtStartOfDay();

        // Since we display grouped by TS data set - we cannot use absolute TS -> so convert the days TS to number
        final long startDaysOfTs = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(startDateTime.getMillis(), TimeZone.getDefault());

        // The subscription goes into disposables so detachView can cancel a load still in flight.
        disposables.add(CheckinServiceHelper.getCheckinsByTypeAndTimeRange(
                checkInsSyncService,
                "medicine",
                now.getMillis(),
                startDateTime.getMillis())
                .filter(item -> {
                    // Matching is case-insensitive, so "Basal" and "BASAL" are both kept.
                    String insulinType = item.getPropertyAsString("insulin_type");
                    return TextUtils.stringEqualsIgnoreCase("basal", insulinType);
                })
                .reduce(new GlucoseBarGraphModel(),
                        (GlucoseBarGraphModel base, ICheckIn next) -> groupByDate(base, next, startDaysOfTs))
                .map(this::sortModel)
                .compose(SchedulersHelper.computingSingle())
                .subscribe(
                        (model) -> view.renderChart(model),
                        (error) -> Log.e("BasalInsulinPresenter", "Error", error)));
    }

    private GlucoseChartModel sortModel(GlucoseChartModel glucoseChartModel) {
        Collections.sort(glucoseChartModel.getOthers(), new GlucoseChartComparator());
        return glucoseChartModel;
    }
    
    /**
     * The day index is the check-in's day count minus the period start's day count. Example: start
     * day 19000 and check-in day 19003 give index 3, and check-ins from today get index 7. Each
     * value is appended to its index's list in stream order.
     */
    private GlucoseBarGraphModel groupByDate(GlucoseBarGraphModel base, ICheckIn checkin, long startDaysOfTs) {
        double checkinValue = checkin.getValue();
        // Number of days since the start of the period
        int numberOfDays = (int) (checkin.countTimestampInDays() - startDaysOfTs);
        ArrayList<Double> bucket;
        if(base.graphData.containsKey(numberOfDays)) {
            bucket = base.graphData.get(numberOfDays);
            bucket.add(checkinValue);
            base.graphData.put(numberOfDays, bucket);
        } else {
            bucket = new ArrayList<>();
            bucket.add(checkinValue);
            base.graphData.put(numberOfDays, bucket);
        }
        return base;
    }

    @Override
    public void detachView() {
        disposables.clear();
        syncServiceConnectionHelper.unbindService();
        // The fragment is replaced by InsulinGraphContact.View.NULL, so this presenter no longer
        // holds a reference to it after detach.
        view = InsulinGraphContact.View.NULL;
        context = null;
    }
}
