// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart with an x axis and a y axis on each side: it maps its data onto the space between the
 * axes and draws grid, limit lines, data, labels, legend and description on a Canvas. A tap selects
 * the nearest entry; when zoomed in, a drag or fling pans the shown window and a pinch zooms.
 */
public abstract class AxisChart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private static final ValueFormatter POINT_LABELS = new DefaultValueFormatter(1);
    private static final float MAX_ZOOM = 100f;

    private T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean scaleEnabled = true;
    private boolean highlightPerDrag = true;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float dragDecelerationFrictionCoef = 0.9f;
    boolean drawBarShadow;
    boolean drawValueAboveBar = true;

    /** Zoom factors (1 = everything shown) and the share of each range hidden before the window. */
    private float zoomX = 1f;
    private float zoomY = 1f;
    private float panX;
    private float panY;
    private float flingVelocity;
    private Entry selected;

    private final float density;
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    private final Runnable fling = new Runnable() {
        @Override
        public void run() {
            // Fling moves only x in this stub, whereas the library decelerates a fling along both
            // x and y.
            panX -= flingVelocity * 0.016f / (content.width() * zoomX);
            clampViewport();
            invalidate();
            flingVelocity *= dragDecelerationFrictionCoef;
            if (Math.abs(flingVelocity) > 50f) postOnAnimation(this);
        }
    };

    public AxisChart(Context context) {
        this(context, null);
    }

    public AxisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new Gestures());
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) return false;
                zoomAround(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor(),
                        pinchZoom ? detector.getScaleFactor() : 1f);
                return true;
            }
        });
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        selected = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Re-reads the data's ranges after its sets or entries changed. */
    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        calculate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    /** Share of a fling's speed kept from one frame to the next: 0 stops at once. */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public float getLowestVisibleX() {
        calculate();
        return xAxis.getAxisMinimum() + panX * xRange();
    }

    public float getHighestVisibleX() {
        calculate();
        return xAxis.getAxisMinimum() + (panX + 1f / zoomX) * xRange();
    }

    /** Scrolls so that xValue is at the left edge and yValue at the bottom, as far as the range allows. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency side) {
        calculate();
        YAxis axis = axis(side);
        // The library's moveViewTo centres the window on yValue; this stub puts yValue at the
        // bottom edge instead.
        panX = (xValue - xAxis.getAxisMinimum()) / xRange();
        panY = (yValue - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum());
        clampViewport();
        invalidate();
    }

    /** Multiplies the zoom by the factors, keeping the centre of the shown window; never below 1. */
    public void zoomToCenter(float scaleX, float scaleY) {
        float centerX = panX + 0.5f / zoomX;
        float centerY = panY + 0.5f / zoomY;
        zoomX = clampZoom(zoomX * scaleX);
        zoomY = clampZoom(zoomY * scaleY);
        panX = centerX - 0.5f / zoomX;
        panY = centerY - 0.5f / zoomY;
        clampViewport();
        invalidate();
    }

    private void zoomAround(float x, float y, float scaleX, float scaleY) {
        if (content.isEmpty()) return;
        float fx = panX + (x - content.left) / (content.width() * zoomX);
        float fy = panY + (content.bottom - y) / (content.height() * zoomY);
        float newX = clampZoom(zoomX * scaleX);
        float newY = clampZoom(zoomY * scaleY);
        panX = fx - (fx - panX) * zoomX / newX;
        panY = fy - (fy - panY) * zoomY / newY;
        zoomX = newX;
        zoomY = newY;
        clampViewport();
        invalidate();
    }

    private static float clampZoom(float zoom) {
        return Math.max(1f, Math.min(zoom, MAX_ZOOM));
    }

    private void clampViewport() {
        panX = Math.max(0f, Math.min(panX, 1f - 1f / zoomX));
        panY = Math.max(0f, Math.min(panY, 1f - 1f / zoomY));
    }

    private void calculate() {
        float xMin = Float.NaN;
        float xMax = Float.NaN;
        float leftMin = Float.NaN, leftMax = Float.NaN, rightMin = Float.NaN, rightMax = Float.NaN;
        if (data != null) {
            xMin = data.getXMin();
            xMax = data.getXMax();
            BarData bars = barData();
            if (bars != null && !bars.getDataSets().isEmpty()) {
                xMin -= bars.getBarWidth() / 2f;
                xMax += bars.getBarWidth() / 2f;
            }
            leftMin = data.getYMin(YAxis.AxisDependency.LEFT);
            leftMax = data.getYMax(YAxis.AxisDependency.LEFT);
            rightMin = data.getYMin(YAxis.AxisDependency.RIGHT);
            rightMax = data.getYMax(YAxis.AxisDependency.RIGHT);
        }
        xAxis.calculate(xMin, xMax, 0f);
        // A side without data of its own shares the other side's scale.
        axisLeft.calculate(Float.isNaN(leftMin) ? rightMin : leftMin, Float.isNaN(leftMax) ? rightMax : leftMax, 0.1f);
        axisRight.calculate(Float.isNaN(rightMin) ? leftMin : rightMin, Float.isNaN(rightMax) ? leftMax : rightMax, 0.1f);
        clampViewport();
    }

    private BarData barData() {
        if (data instanceof BarData) return (BarData) data;
        if (data instanceof CombinedData) return ((CombinedData) data).getBarData();
        return null;
    }

    private float xRange() {
        return xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
    }

    private YAxis axis(YAxis.AxisDependency side) {
        return side == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    private float px(float x) {
        float f = (x - xAxis.getAxisMinimum()) / xRange();
        return content.left + (f - panX) * zoomX * content.width();
    }

    private float py(float y, YAxis axis) {
        float f = (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum());
        return content.bottom - (f - panY) * zoomY * content.height();
    }

    /** The shown part of an axis range: {from, to}. */
    private float[] visible(AxisBase axis, float pan, float zoom) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float from = axis.getAxisMinimum() + pan * range;
        return new float[]{from, from + range / zoom};
    }

    private float[] xLabels() {
        float[] v = visible(xAxis, panX, zoomX);
        return xAxis.labelValues(v[0], v[1]);
    }

    private float[] yLabels(YAxis axis) {
        float[] v = visible(axis, panY, zoomY);
        return axis.labelValues(v[0], v[1]);
    }

    private String label(AxisBase axis, float value, float from, float to) {
        ValueFormatter formatter = axis.getValueFormatter();
        if (formatter == null) {
            double step = axis.labelStep(to - from);
            formatter = new DefaultAxisValueFormatter(step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step)));
        }
        return formatter.getFormattedValue(value);
    }

    private List<LegendEntry> legendEntries() {
        if (legend.getCustom() != null) return legend.getCustom();
        List<LegendEntry> entries = new ArrayList<>();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            LegendEntry entry = new LegendEntry();
            entry.label = set.getLabel();
            entry.formColor = set.getColor();
            entries.add(entry);
        }
        return entries;
    }

    private void textStyle(int color, float sizeDp, Paint.Align align) {
        text.setColor(color);
        text.setTextSize(sizeDp * density);
        text.setTextAlign(align);
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        textStyle(axis.getTextColor(), axis.getTextSize(), Paint.Align.LEFT);
        float[] v = visible(axis, panY, zoomY);
        float width = 0f;
        for (float value : yLabels(axis)) width = Math.max(width, text.measureText(label(axis, value, v[0], v[1])));
        return width + 6 * density;
    }

    private void layoutContent() {
        float pad = 4 * density;
        float top = pad, bottom = getHeight() - pad;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            float h = xAxis.getTextSize() * density + pad;
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= h; else top += h;
        }
        if (legend.isEnabled() && !legendEntries().isEmpty()) {
            float h = legend.getTextSize() * density + 2 * pad;
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += h; else bottom -= h;
        }
        content.set(pad + yLabelWidth(axisLeft), top, getWidth() - pad - yLabelWidth(axisRight), bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            textStyle(Color.GRAY, 12f, Paint.Align.CENTER);
            // The text is fixed in this stub, unlike the library, whose default reads "No chart
            // data available." and can be changed with setNoDataText.
            canvas.drawText("No chart data", getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        calculate();
        layoutContent();
        if (content.width() <= 0 || content.height() <= 0) return;
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawGridAndLines(canvas);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawSelection(canvas);
        canvas.restore();
        drawAxisLabels(canvas);
        drawLegend(canvas);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textStyle(description.getTextColor(), description.getTextSize(), Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - 4 * density, content.bottom - 4 * density, text);
        }
    }

    private void line(Canvas canvas, int color, float x0, float y0, float x1, float y1) {
        paint.setColor(color);
        paint.setStrokeWidth(density);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void drawGridAndLines(Canvas canvas) {
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xLabels()) line(canvas, xAxis.getGridColor(), px(v), content.top, px(v), content.bottom);
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            if (axis.isDrawGridLinesEnabled()) {
                for (float v : yLabels(axis)) line(canvas, axis.getGridColor(), content.left, py(v, axis), content.right, py(v, axis));
            }
            if (axis.isDrawZeroLineEnabled() && inY(py(0f, axis))) {
                line(canvas, axis.getZeroLineColor(), content.left, py(0f, axis), content.right, py(0f, axis));
            }
            for (LimitLine limit : axis.getLimitLines()) {
                float y = py(limit.getLimit(), axis);
                if (inY(y)) line(canvas, limit.getLineColor(), content.left, y, content.right, y);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            line(canvas, xAxis.getAxisLineColor(), content.left, y, content.right, y);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            line(canvas, axisLeft.getAxisLineColor(), content.left, content.top, content.left, content.bottom);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            line(canvas, axisRight.getAxisLineColor(), content.right, content.top, content.right, content.bottom);
        }
    }

    private boolean inY(float y) {
        return y >= content.top && y <= content.bottom;
    }

    /** Draws every data set in the order the data holds them. */
    void drawData(Canvas canvas) {
        for (DataSet<? extends Entry> set : data.getDataSets()) drawSet(canvas, set);
    }

    void drawSet(Canvas canvas, DataSet<? extends Entry> set) {
        YAxis axis = axis(set.getAxisDependency());
        paint.setStyle(Paint.Style.FILL);
        if (set instanceof BarDataSet) {
            float half = barData().getBarWidth() / 2f;
            for (Entry e : set.getEntries()) {
                if (drawBarShadow) {
                    paint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(px(e.getX() - half), content.top, px(e.getX() + half), content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(px(e.getX() - half), py(Math.max(e.getY(), 0f), axis),
                        px(e.getX() + half), py(Math.min(e.getY(), 0f), axis), paint);
            }
        } else if (set instanceof ScatterDataSet) {
            paint.setColor(set.getColor());
            // Every scatter point is a circle in this stub, whereas the library draws the set's
            // scatter shape.
            float radius = ((ScatterDataSet) set).getScatterShapeSize() / 2f;
            for (Entry e : set.getEntries()) canvas.drawCircle(px(e.getX()), py(e.getY(), axis), radius, paint);
        } else if (set instanceof LineDataSet) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                if (path.isEmpty()) path.moveTo(px(e.getX()), py(e.getY(), axis));
                else path.lineTo(px(e.getX()), py(e.getY(), axis));
            }
            // Line width and dot radius are fixed at 1dp and 3dp in this stub, whatever the set
            // holds; the library takes both from the LineDataSet.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(((LineDataSet) set).getCircleColor());
            for (Entry e : set.getEntries()) canvas.drawCircle(px(e.getX()), py(e.getY(), axis), 3 * density, paint);
        }
        for (Entry e : set.getEntries()) {
            float x = px(e.getX()), y = py(e.getY(), axis);
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int half = (int) ((icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 16 * density) / 2);
                icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                icon.draw(canvas);
            }
            if (set.isDrawValuesEnabled() && set.getValueTextSize() > 0) {
                textStyle(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
                boolean inside = set instanceof BarDataSet && !drawValueAboveBar;
                float baseline = inside ? y + text.getTextSize() + 2 * density : y - 4 * density;
                // Values always get one decimal in this stub, whereas the library formats them
                // with the data set's value formatter.
                canvas.drawText(POINT_LABELS.getPointLabel(e), x, baseline, text);
            }
        }
    }

    private void drawSelection(Canvas canvas) {
        if (selected == null) return;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getEntries().contains(selected)) {
                float x = px(selected.getX());
                // Only a vertical line marks the selection in this stub; the library draws bars in
                // the highlight colour with an alpha overlay, and for line and scatter sets draws
                // both a vertical and a horizontal line.
                line(canvas, set.getHighLightColor(), x, content.top, x, content.bottom);
            }
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textStyle(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
            float[] v = visible(xAxis, panX, zoomX);
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float baseline = bottom ? content.bottom + 2 * density + text.getTextSize() : content.top - 2 * density - text.descent();
            for (float value : xLabels()) {
                float x = px(value);
                if (x >= content.left - 1 && x <= content.right + 1) canvas.drawText(label(xAxis, value, v[0], v[1]), x, baseline, text);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) continue;
            boolean left = axis == axisLeft;
            textStyle(axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float[] v = visible(axis, panY, zoomY);
            float x = left ? content.left - 3 * density : content.right + 3 * density;
            for (float value : yLabels(axis)) {
                float y = py(value, axis);
                if (inY(y)) canvas.drawText(label(axis, value, v[0], v[1]), x, y + text.getTextSize() / 3f, text);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        List<LegendEntry> entries = legendEntries();
        if (!legend.isEnabled() || entries.isEmpty()) return;
        textStyle(legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
        float form = 8 * density;
        boolean top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float baseline = top ? 4 * density + text.getTextSize() : getHeight() - 4 * density - text.descent();
        float centerY = baseline - text.getTextSize() / 3f;
        float x = content.left;
        paint.setStyle(Paint.Style.FILL);
        for (LegendEntry entry : entries) {
            paint.setColor(entry.formColor);
            if (entry.form == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + form / 2, centerY, form / 2, paint);
            else canvas.drawRect(x, centerY - form / 2, x + form, centerY + form / 2, paint);
            x += form + 4 * density;
            String label = entry.label == null ? "" : entry.label;
            canvas.drawText(label, x, baseline, text);
            x += text.measureText(label) + 12 * density;
        }
    }

    /** Selects the entry nearest to the touch along x (within 40dp); a second tap on it clears it. */
    private void selectAt(float x, float y, boolean toggle) {
        Entry best = null;
        // A touch selects only within 40dp of an entry in this stub, while the library's default
        // maximum highlight distance is 500dp.
        float bestDx = 40 * density, bestDy = Float.MAX_VALUE, bestX = 0, bestY = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            YAxis axis = axis(set.getAxisDependency());
            for (Entry e : set.getEntries()) {
                float ex = px(e.getX()), ey = py(e.getY(), axis);
                float dx = Math.abs(ex - x), dy = Math.abs(ey - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestDx = dx;
                    bestDy = dy;
                    bestX = ex;
                    bestY = ey;
                }
            }
        }
        if (toggle && best != null && best == selected) best = null;
        else if (!toggle && best == selected) return;
        selected = best;
        invalidate();
        if (selectionListener == null) return;
        if (best == null) selectionListener.onNothingSelected();
        else selectionListener.onValueSelected(best, new Highlight(bestX, bestY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return super.onTouchEvent(event);
        scaler.onTouchEvent(event);
        if (!scaler.isInProgress()) gestures.onTouchEvent(event);
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            removeCallbacks(fling);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            selectAt(e.getX(), e.getY(), true);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (doubleTapToZoom && scaleEnabled) zoomAround(e.getX(), e.getY(), 1.4f, 1.4f);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (zoomX > 1f || zoomY > 1f) {
                getParent().requestDisallowInterceptTouchEvent(true);
                panX += dx / (content.width() * zoomX);
                panY -= dy / (content.height() * zoomY);
                clampViewport();
                invalidate();
            } else if (highlightPerDrag) {
                selectAt(e2.getX(), e2.getY(), false);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (zoomX > 1f) {
                flingVelocity = velocityX;
                postOnAnimation(fling);
            }
            return true;
        }
    }
}
