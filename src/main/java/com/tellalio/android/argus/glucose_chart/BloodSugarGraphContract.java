/*
 * Defines how the glucose chart's presenter and view talk to each other. The presenter exposes
 * streams of medicine names and viewport statistics, and it receives medicine choices, viewport
 * changes and refresh requests. The view renders glucose and medicine data and sets units, title
 * visibility and zoom. The view re-exposes the presenter's two streams. NULL is a View whose
 * streams never emit and whose other methods do nothing.
 */
package com.tellalio.android.argus.glucose_chart;

import com.tellalio.android.argus.common.BasePresenter;
import com.tellalio.android.argus.glucose_chart.model.GlucoseChartModel;
import com.tellalio.android.argus.glucose_chart.model.GlucoseStats;
import com.tellalio.android.argus.glucose_chart.model.MedNamesInfo;
import com.tellalio.android.argus.glucose_chart.model.MedicineChartModel;

import io.reactivex.Observable;

public class BloodSugarGraphContract {

    interface Presenter extends BasePresenter {

        /**
         * The fragment sizes its x axis from this value, with half a day of padding on each side:
         * from -0.5 to 90.5.
         */
        int DAYS_SUPPORTED = 90;

        Observable<MedNamesInfo> getMedNames();

        Observable<GlucoseStats> getStatsFromCurrentViewport();

        void onMedChanged(String name);

        /**
         * The fragment passes the chart's lowest and highest visible x values cast to int, so
         * fractional edges are truncated, e.g. 60.7 becomes 60.
         */
        void onViewPortChanged(int lowestVisibleX, int highestVisibleX);

        void onRefresh();
    }

    public interface View<T extends GlucoseChartModel> extends Refreshable {

        Observable<MedNamesInfo> getMedNames();

        Observable<GlucoseStats> getStatsFromCurrentViewport();

        /**
         * NULL implements the raw View type, so its renderGlucoseChart takes a plain
         * GlucoseChartModel.
         */
        View NULL = new View() {
            @Override
            public Observable<MedNamesInfo> getMedNames() {
                // Observable.never() neither emits nor completes, so a subscriber to NULL waits
                // forever without an error.
                return Observable.never();
            }

            @Override
            public Observable<GlucoseStats> getStatsFromCurrentViewport() {
                return Observable.never();
            }

            @Override
            public void clearGlucoseChart() {}

            @Override
            public void clearMedicineData() {}

            @Override
            public void refresh() {}

            @Override
            public void renderGlucoseChart(GlucoseChartModel chartModel) {}

            @Override
            public void setCurrentMed(String medName) {}

            @Override
            public void setGlucoseUnits(String units) {}

            @Override
            public void setTitleVisible(boolean visible) {}

            @Override
            public void setZoomLevel(ZoomLevel zoomLevel) {}

            @Override
            public void showMedicineData(MedicineChartModel.MedEntries entries) {}
        };

        /**
         * The type parameter lets an implementation accept a narrower model type.
         */
        void renderGlucoseChart(T chartModel);

        void clearGlucoseChart();

        void setCurrentMed(String medName);

        void setGlucoseUnits(String units);

        void setTitleVisible(boolean visible);

        void setZoomLevel(ZoomLevel zoomLevel);

        void showMedicineData(MedicineChartModel.MedEntries entries);

        void clearMedicineData();
    }
}
