/*
 * Pairs the insulin presenter, which adds onRefresh, with a view that renders a chart model.
 * View.NULL implements both methods as no-ops, and detachView swaps it in for the real view.
 */
package com.tellalio.android.argus.glucose_chart;

import com.tellalio.android.argus.common.BasePresenter;
import com.tellalio.android.argus.glucose_chart.model.GlucoseChartModel;

public class InsulinGraphContact {

    interface Presenter extends BasePresenter {

        void onRefresh();
    }

    public interface View<T extends GlucoseChartModel> extends Refreshable {

        void renderChart(T model);

        View NULL = new View() {
            @Override
            public void renderChart(GlucoseChartModel model) {

            }

            @Override
            public void refresh() {

            }
        };
    }
}
