// Stand-in for AChartEngine (org.achartengine), which Maven Central does not serve: only what
// the legacy graph screens call. A time chart drawn with Canvas: grid, axes, labels, a line and
// points per series, a legend, and horizontal panning by drag within the pan limits.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat format;
    private final Paint paint = new Paint();
    private float lastX;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = new SimpleDateFormat(format);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        int[] m = r.margins;
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2] - r.legendHeight;
        if (right <= left || bottom <= top) return;
        double[] range = r.range;
        double sx = (right - left) / (range[1] - range[0]), sy = (bottom - top) / (range[3] - range[2]);
        paint.reset();
        paint.setAntiAlias(r.antialiasing);
        canvas.drawColor(r.marginsColor);
        if (r.applyBackgroundColor) {
            paint.setColor(r.backgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextSize(r.labelsTextSize);
        for (int i = 0; i <= r.xLabels; i++) {
            float x = left + (right - left) * i / Math.max(1, r.xLabels);
            paint.setColor(r.gridColor);
            if (r.showGrid) canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(r.xLabelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(format.format(new Date((long) (range[0] + (x - left) / sx))), x, bottom + r.labelsTextSize, paint);
        }
        for (int i = 0; i <= r.yLabels; i++) {
            float y = bottom - (bottom - top) * i / Math.max(1, r.yLabels);
            paint.setColor(r.gridColor);
            if (r.showGrid) canvas.drawLine(left, y, right, y, paint);
            paint.setColor(r.yLabelsColor);
            paint.setTextAlign(r.yLabelsAlign);
            canvas.drawText(String.valueOf(Math.round(range[2] + (bottom - y) / sy)), left - 2, y, paint);
        }
        paint.setColor(r.axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.series.get(s);
            paint.setColor(sr.getColorForDrawing());
            paint.setStrokeWidth(2);
            Path path = new Path();
            boolean open = false;
            for (int i = 0; i < series.getItemCount(); i++) {
                if (series.getY(i) == Double.MAX_VALUE) { open = false; continue; }
                float x = (float) (left + (series.getX(i) - range[0]) * sx);
                float y = (float) (bottom - (series.getY(i) - range[2]) * sy);
                if (open) path.lineTo(x, y); else path.moveTo(x, y);
                open = true;
                paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                // Every point is drawn as a circle here, whatever point style its series renderer
                // has. AChartEngine draws each series' own point style.
                canvas.drawCircle(x, y, r.pointSize, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.restore();

        paint.setTextSize(r.legendTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float lx = left, ly = getHeight() - r.legendHeight / 2f;
        for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
            paint.setColor(r.series.get(s).getColorForDrawing());
            canvas.drawRect(lx, ly - 8, lx + 16, ly - 4, paint);
            String title = dataset.getSeriesAt(s).getTitle();
            canvas.drawText(title, lx + 20, ly, paint);
            lx += 30 + paint.measureText(title);
        }
    }

    /** Dragging moves the x window, kept inside the pan limits when they are set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        XYMultipleSeriesRenderer r = renderer;
        // Only horizontal dragging pans in this stub. It never reads panY, and it has no pinch
        // zoom, while AChartEngine can pan along y and zoom.
        if (!r.panX) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (r.inScroll && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int[] m = r.margins;
            double span = r.range[1] - r.range[0];
            double shift = -(event.getX() - lastX) * span / Math.max(1, getWidth() - m[1] - m[3]);
            // Only the first two limits, the x bounds, are read here.
            if (r.panLimits != null) {
                shift = Math.max(shift, r.panLimits[0] - r.range[0]);
                shift = Math.min(shift, r.panLimits[1] - r.range[1]);
            }
            r.range[0] += shift;
            r.range[1] += shift;
            invalidate();
        }
        lastX = event.getX();
        return true;
    }
}
