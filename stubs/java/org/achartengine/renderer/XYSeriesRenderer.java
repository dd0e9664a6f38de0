// Stand-in for AChartEngine (org.achartengine), which Maven Central does not serve: only what
// the legacy graph screens call. How one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    int color = Color.BLUE;
    boolean fillPoints;
    PointStyle pointStyle = PointStyle.CIRCLE;

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public int getColorForDrawing() {
        return color;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
