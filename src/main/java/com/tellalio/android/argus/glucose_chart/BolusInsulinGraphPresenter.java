/*
 * For the last seven days, queries medicine check-ins, keeps only bolus insulin and groups their
 * values by day offset into a GlucoseBarGraphModel, which goes to the view's renderChart.
 * onViewReady binds the sync service, and each service-ready callback recomputes the window from
 * the current time and runs the query again. Nothing is cached. onRefresh reconnects through the
 * same helper, and detachView clears subscriptions and unbinds.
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

public class BolusInsulinGraphPresenter implements InsulinGraphContact.Presenter {

    private static final int DAYS_PERIOD = 7;

    private InsulinGraphContact.View view;
    private Context context;
    private CheckinsSyncServiceConnectionHelper syncServiceConnectionHelper;
    private CompositeDisposable disposables = new CompositeDisposable();

    public BolusInsulinGraphPresenter(InsulinGraphContact.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onViewReady() {
        syncServiceConnectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        syncServiceConnectionHelper.setOnServiceReadyListener((service, resultCode) -> onServiceReady(service));
        syncServiceConnectionHelper.bindService();
    }

    private void onServiceReady(CheckInsSyncService service) {
        final DateTime dateTime = DateTime.now();
        // The window starts at 00:00 seven days back: at 10:00 on a Wednesday it is 00:00 on the
        // previous Wednesday, giving day offsets 0 to 7.
        final DateTime from = dateTime.minusDays(DAYS_PERIOD).withTimeAtStartOfDay();
        final long timestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(from.getMillis(), TimeZone.getDefault());

        disposables.add(CheckinServiceHelper.getCheckinsByTypeAndTimeRange(service, "medicine", dateTime.getMillis(), from.getMillis())
                .filter(checkIn -> TextUtils.stringEqualsIgnoreCase("bolus", checkIn.getPropertyAsString("insulin_type")))
                .reduce(new GlucoseBarGraphModel(), (GlucoseBarGraphModel model, ICheckIn in) -> groupByDate(model, in, timestampInDays))
                .map(BolusInsulinGraphPresenter.this::sortModel)
                .compose(SchedulersHelper.computingSingle())
                .subscribe(model -> view.renderChart(model), e -> Log.e("BolusGraphPresenter", "Error", e))
        );
    }

    private GlucoseChartModel sortModel(GlucoseChartModel model) {
        // Only the "others" list is sorted; graphData, which the fragment reads, is left as it is.
        Collections.sort(model.getOthers(), new GlucoseChartComparator());
        return model;
    }

    private GlucoseBarGraphModel groupByDate(GlucoseBarGraphModel model, ICheckIn in, long timestampInDays) {
        double value = in.getValue();
        // Offset from the window start in days: a start index of 19000 and a check-in on day 19003
        // give 3.
        int daysFromEnd = (int) (in.countTimestampInDays() - timestampInDays);

        // Appends to that day's list or starts a new one, so every list in graphData holds at
        // least one value.
        if (model.graphData.containsKey(daysFromEnd)) {
            ArrayList<Double> data = model.graphData.get(daysFromEnd);
            data.add(value);
            model.graphData.put(daysFromEnd, data);
        } else {
            ArrayList<Double> data = new ArrayList<>();
            data.add(value);
            model.graphData.put(daysFromEnd, data);
        }

        return model;
    }

    @Override
    public void detachView() {
        // Expects onViewReady to have run, because the helper is used here without a null check.
        disposables.clear();
        syncServiceConnectionHelper.unbindService();
        view = InsulinGraphContact.View.NULL;
        context = null;
    }

    @Override
    public void onRefresh() {
        // Like detachView, this needs the helper that onViewReady creates.
        syncServiceConnectionHelper.connect((service, resultCode) -> onServiceReady(service));
    }
}
