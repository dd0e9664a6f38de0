// Stand-in for AChartEngine (org.achartengine), which Maven Central does not serve: only what
// the legacy graph screens call. Settings of a whole chart; GraphicalView reads the fields.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> series = new ArrayList<>();
    public float axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12;
    public float pointSize = 3;
    public boolean antialiasing = true, applyBackgroundColor, showGrid, inScroll;
    public boolean panX = true, panY = true;
    public int marginsColor = Color.TRANSPARENT, backgroundColor = Color.BLACK;
    public int axesColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY, gridColor = Color.DKGRAY;
    /** top, left, bottom, right, in pixels */
    public int[] margins = {20, 30, 10, 20};
    public int xLabels = 5, yLabels = 5, legendHeight = 0;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    /** The shown window: x min, x max, y min, y max. */
    public double[] range = {0, 1, 0, 1};
    public double[] panLimits, initialRange;

    public void addSeriesRenderer(XYSeriesRenderer r) { series.add(r); }
    public int getSeriesRendererCount() { return series.size(); }

    /**
     * GraphicalView here draws no chart title or axis titles, so these two sizes are stored but
     * never used. AChartEngine draws those titles at these sizes.
     */
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setAntialiasing(boolean on) { antialiasing = on; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public void setPointSize(float size) { pointSize = size; }
    public void setMargins(int[] m) { margins = m; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public void setXAxisMin(double v) { range[0] = v; }
    public void setXAxisMax(double v) { range[1] = v; }
    public void setYAxisMin(double v) { range[2] = v; }
    public void setYAxisMax(double v) { range[3] = v; }
    public void setRange(double[] r) { range = r.clone(); }
    public void setInitialRange(double[] r) { initialRange = r.clone(); }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    /**
     * GraphicalView reads only entries 0 and 1, the x bounds. In AChartEngine, entries 2 and 3
     * also bound panning along y.
     */
    public void setPanLimits(double[] limits) { panLimits = limits; }
    public void setXLabels(int n) { xLabels = n; }
    public void setYLabels(int n) { yLabels = n; }
    public void setAxesColor(int color) { axesColor = color; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    /** The scale index is ignored: this stand-in draws a single y scale. */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
    /**
     * As with the y label colour, the scale index is ignored.
     */
    public void setYLabelsAlign(Paint.Align align, int scale) { yLabelsAlign = align; }
    public void setGridColor(int color) { gridColor = color; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public void setLegendHeight(int height) { legendHeight = height; }
    public void setInScroll(boolean in) { inScroll = in; }
}
