// Stand-in for AChartEngine (org.achartengine), which Maven Central does not serve: only what
// the legacy graph screens call. A titled series of (time in ms, value) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {
    final String title;
    final List<double[]> points = new ArrayList<>();

    public TimeSeries(String title) {
        this.title = title;
    }

    /** A y of Double.MAX_VALUE marks a point without a value: the line breaks there. */
    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int i) {
        return points.get(i)[0];
    }

    public double getY(int i) {
        return points.get(i)[1];
    }
}
