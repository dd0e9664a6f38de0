// Stand-in for AChartEngine (org.achartengine), which Maven Central does not serve: only what
// the legacy graph screens call. The series of one chart, in the order of their renderers.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<>();

    public void addSeries(TimeSeries s) {
        series.add(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public TimeSeries getSeriesAt(int i) {
        return series.get(i);
    }
}
