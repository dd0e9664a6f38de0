/*
 * Loads the last 90 days of glucose and medicine check-ins from the bound sync service, folds each
 * stream into a sorted chart model on a computation scheduler, and hands the results to the view.
 * The constructor subscribes to the user profile, which sets the glucose units and supplies the
 * profile used when glucose check-ins are converted. onViewReady binds the service, and each
 * service-ready callback runs both pipelines independently. The glucose model is cached for
 * onViewPortChanged, which emits stats for the visible day range through a subject. The medicine
 * model is cached for onMedChanged and reused until onRefresh empties it. Every subscription goes
 * into one CompositeDisposable that detachView clears.
 */
package com.tellalio.android.argus.glucose_chart;

import android.content.Context;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.Tags;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.glucose_chart.model.GlucoseChartModel;
import com.tellalio.android.argus.glucose_chart.model.GlucoseStats;
import com.tellalio.android.argus.glucose_chart.model.GlucoseValue;
import com.tellalio.android.argus.glucose_chart.model.MedNamesInfo;
import com.tellalio.android.argus.glucose_chart.model.MedicineChartModel;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class BloodSugarGraphPresenter implements BloodSugarGraphContract.Presenter {
    private static final String TAG = "BloodSugarGraphPresenter";

    private BloodSugarGraphContract.View view;
    private Context context;
    private CheckinsSyncServiceConnectionHelper syncServiceConnectionHelper;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set whenever the medicine pipeline succeeds. getMedcicineModel treats null and empty alike
     * as "query again", which is how clearCache forces a reload.
     */
    private MedicineChartModel medsModelCache;
    /**
     * Last sorted glucose model; onViewPortChanged does nothing while it is still null.
     */
    private GlucoseChartModel glucoseChartModelCache;

    /**
     * PublishSubjects do not replay, so a subscriber only sees names and stats emitted after it
     * subscribes.
     */
    private PublishSubject<MedNamesInfo> medNamesSubject = PublishSubject.create();
    private PublishSubject<GlucoseStats> glucoseStatsSubject = PublishSubject.create();
    /**
     * Written by the checkUserUnits subscription and read by groupByTag for each glucose check-in.
     */
    private UserProfile profile;

    public BloodSugarGraphPresenter(BloodSugarGraphContract.View view, Context context) {
        this.view = view;
        this.context = context;
        checkUserUnits();
    }

    /**
     * Each call reads the clock again, so the window end moves with every pipeline run.
     */
    private DateTime getTo() {
        return DateTime.now();
    }

    private DateTime getFrom() {
        // Start of the window is local midnight 90 days back: at 15:30 on a given day it gives
        // 00:00 of the day 90 days earlier.
        return getTo().minusDays(90).withTimeAtStartOfDay();
    }

    private long getTimestampInDays() {
        // Day index of the window start in the default zone, used as the origin for day offsets: a
        // check-in on the start day gets 0 and one today gets 90.
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(getFrom().getMillis(), TimeZone.getDefault());
    }

    private void checkUserUnits() {
        // Each emission replaces the stored profile and pushes its units to the view. Both the
        // constructor and onRefresh call this, and each call adds another subscription.
        disposables.add(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            profile = userProfile;
            view.setGlucoseUnits(userProfile.getGlucoseUnitsOrDefault());
        }));
    }

    @Override
    public void onViewReady() {
        syncServiceConnectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        // The listener is registered before binding, so it is in place when the helper reports the
        // service.
        syncServiceConnectionHelper.setOnServiceReadyListener((service, resultCode) -> onServiceReady(service));
        syncServiceConnectionHelper.bindService();
    }

    private void onServiceReady(CheckInsSyncService service) {
        // The two pipelines run side by side, and either may finish first.
        processGlucoseData(service);
        processMedsData(service);
    }

    private void processMedsData(CheckInsSyncService service) {
        disposables.add(getMedcicineModel(service)
                .doOnSuccess(medsModelCache -> this.medsModelCache = medsModelCache)
                .subscribe(model -> showBestMeds(model), e -> Log.e(TAG, "Error", e)));
    }

    private Single<MedicineChartModel> getMedcicineModel(final CheckInsSyncService service) {
        // Queries medicine check-ins, passing the window end before the start, then folds them
        // into one MedicineChartModel and sorts its entries. The chain is built on every call, but
        // it is only returned when there is no non-empty cache; otherwise the cached model is
        // emitted without a query.
        Single<MedicineChartModel> single = CheckinServiceHelper.getCheckinsByTypeAndTimeRange(service, "medicine", getTo().getMillis(), getFrom().getMillis())
                .reduce(new MedicineChartModel(),(model, in) -> groupByMedicineType(model, in, getTimestampInDays()))
                .map(this::sortModel)
                .compose(SchedulersHelper.computingSingle());
        if (medsModelCache == null || medsModelCache.isEmpty()) {
            return single;
        } else {
            return Single.just(medsModelCache);
        }
    }

    private void processGlucoseData(CheckInsSyncService service) {
        // Unlike medicine, glucose has no cache check and is queried on every service-ready
        // callback.
        Disposable disposable = CheckinServiceHelper
                .getCheckinsByTypeAndTimeRange(service, "glucose", getTo().getMillis(), getFrom().getMillis())
                .doOnEach(notification -> System.out.println())
                .reduce(new GlucoseChartModel(), (model, in) -> groupByTag(model, in, getTimestampInDays()))
                .map(this::sortModel)
                .compose(SchedulersHelper.computingSingle())
                .doOnSuccess(glucoseChartModelCache -> this.glucoseChartModelCache = glucoseChartModelCache)
                .subscribe(model -> {
                    // The chart is cleared before rendering so a refresh replaces the old series
                    // instead of adding to them.
                    view.clearGlucoseChart();
                    view.renderGlucoseChart(model);
                }, e -> Log.e(TAG, "Error", e));

        disposables.add(disposable);
    }

    private void showBestMeds(MedicineChartModel medicineModel) {
        // With no most-common entry the medicine section is cleared and no names are emitted.
        // Otherwise the entry is shown and the full name list is emitted with that entry's name as
        // the current one.
        MedicineChartModel.MedEntries mostCommon = medicineModel.getMostCommon();
        if (mostCommon == null || mostCommon.isEmpty()) {
            view.clearMedicineData();
        } else {
            view.showMedicineData(mostCommon);
            medNamesSubject.onNext(new MedNamesInfo(new ArrayList<>(medicineModel.medNames()), mostCommon.name));
        }
    }

    private MedicineChartModel sortModel(MedicineChartModel model) {
        return model.sortEntries();
    }

    /**
     * The x value is the day offset from the window start: a start index of 19000 and a check-in
     * on day 19045 give 45. The value is read as a float, with the name and unit as strings.
     */
    private MedicineChartModel groupByMedicineType(MedicineChartModel model, ICheckIn in, long timestampInDays) {
        String name = in.getPropertyAsString("name");
        model.addNamedEntry(
                (int) (in.countTimestampInDays() - timestampInDays),
                in.getPropertyAsFloat("value"),
                name,
                in.getPropertyAsString("unit")
        );
        return model;
    }

    /**
     * Each of the three lists is sorted in place by daysFromEnd, ascending.
     */
    private GlucoseChartModel sortModel(GlucoseChartModel model) {
        Collections.sort(model.getAfterMeals(), new GlucoseChartComparator());
        Collections.sort(model.getBeforeMeals(), new GlucoseChartComparator());
        Collections.sort(model.getOthers(), new GlucoseChartComparator());
        return model;
    }

    private GlucoseChartModel groupByTag(GlucoseChartModel model, ICheckIn in, long startDay) {
        // Min and max are widened by each value so the chart's range covers all glucose readings.
        GlucoseValue v = GlucoseChartModel.fromCheckinToDeadline(in, startDay, profile);
        model.maxValue = v.value > model.maxValue ? v.value : model.maxValue;
        model.minValue = v.value < model.minValue ? v.value : model.minValue;

        final List<String> tags = in.getTags();
        // An untagged reading goes straight to "other".
        if (tags == null || tags.isEmpty()) {
            model.addOther(v);
            return model;
        }
        // Copying the tags into a set makes each server-tag lookup a hash check.
        final Set<String> tagSet = new HashSet<>(tags);
        boolean isBefore = hasAnyTag(tagSet, Tags.Meal.Companion.getBEFORE_MEAL_SERVER_TAGS());
        boolean isAfter = hasAnyTag(tagSet, Tags.Meal.Companion.getAFTER_MEAL_SERVER_TAGS());
        // A reading with both before-meal and after-meal tags is ambiguous, so it goes to "other",
        // as does one with neither.
        if (isAfter && isBefore) {
            model.addOther(v);
        } else if (isBefore) {
            model.addBeforeMeal(v);
        } else if (isAfter) {
            model.addAfterMeal(v);
        } else {
            model.addOther(v);
        }
        return model;
    }

    private boolean hasAnyTag(Set<String> tagSet, List<String> serverTags) {
        // Returns true at the first server tag found in the set; an empty server list gives false.
        for (String serverTags_tag : serverTags) {
            if (tagSet.contains(serverTags_tag)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void detachView() {
        // clear disposes current subscriptions but leaves the container usable. The helper is only
        // unbound if onViewReady created it, and the view and context references are dropped.
        disposables.clear();
        if (syncServiceConnectionHelper != null) {
            syncServiceConnectionHelper.unbindService();
        }
        view = BloodSugarGraphContract.View.NULL;
        context = null;
    }

    @Override
    public void onRefresh() {
        // Does nothing until onViewReady has created the helper.
        if (syncServiceConnectionHelper != null) {
            // Emptying the medicine cache makes the next service-ready callback query medicine
            // again instead of reusing the old model.
            clearCache();
            syncServiceConnectionHelper.connect((service, resultCode) -> {
                onServiceReady(service);
            });
            // The profile is read again so changed glucose units reach the view.
            checkUserUnits();
        }
    }

    private void clearCache() {
        medsModelCache = new MedicineChartModel();
    }

    @Override
    public Observable<MedNamesInfo> getMedNames() {
        return medNamesSubject;
    }

    @Override
    public Observable<GlucoseStats> getStatsFromCurrentViewport() {
        return glucoseStatsSubject;
    }

    @Override
    public void onMedChanged(String name) {
        // Shows the cached model's entries for the chosen name, with no new query.
        disposables.add(Single.just(medsModelCache).subscribe(modelCache -> {
            MedicineChartModel.MedEntries newData = modelCache.getNamedEntries(name);
            view.showMedicineData(newData);
        }));
    }

    @Override
    public void onViewPortChanged(int min, int max) {
        if (glucoseChartModelCache == null) return;
        // The three lists are merged and each value whose daysFromEnd lies in [min, max],
        // inclusive, is kept, then folded into one GlucoseStats. For min 80 and max 90 that is the
        // last eleven days. No scheduler is applied, so this runs on the calling thread.
        disposables.add(Observable.fromIterable(glucoseChartModelCache.getAfterMeals())
                .concatWith(Observable.fromIterable(glucoseChartModelCache.getBeforeMeals()))
                .concatWith(Observable.fromIterable(glucoseChartModelCache.getOthers()))
                .filter(v -> v.daysFromEnd >= min)
                .filter(v -> v.daysFromEnd <= max)
                .reduce(new GlucoseStats(), (stats, entry) -> stats.addValue((float) entry.value))
                .subscribe(stats -> {
                    glucoseStatsSubject.onNext(stats);
                }));
    }
}
