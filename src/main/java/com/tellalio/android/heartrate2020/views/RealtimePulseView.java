/*
 * Draws a scrolling line chart of recent samples, with the newest at the right edge. updateChart
 * copies the samples, newest first, into parallel x/y arrays and requests a redraw. onDraw calls
 * calcMinMax to scale values to the view height, then places each point by how much older it is
 * than the newest one.
 */
package com.tellalio.android.heartrate2020.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RealtimePulseView extends View {

    /**
     * Both spans are in the same units as xpoints (30 per sample): 4 means the chart shows, and
     * scales to, the last 120 samples.
     */
    private double xrange = 4, xMinMaxRange = 4;
    private double width = 1, height = 1;
    private Path chartPath = new Path();
    private double min, max, xM = 100;
    /**
     * Index 0 is always the newest sample. Only the first pointCounter entries hold data from the
     * latest update.
     */
    private double xpoints[] = new double[maxPoints], ypoints[] = new double[maxPoints];
    private long pointCounter = 0;
    static final int maxPoints = 1500;
    private float density = 1;

    private Paint paint = new Paint();

    public RealtimePulseView(Context context) {
        super(context);

        init();
    }

    public RealtimePulseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    public RealtimePulseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RealtimePulseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Replaces the whole buffer each call; input beyond maxPoints is cut to its newest 1500
     * values.
     */
    public void updateChart(double[] dataPoints) {
        int numPoints = Math.min(dataPoints.length, ypoints.length);
        pointCounter = numPoints;
        for (int i = 0; i < numPoints; i++) {
            // Gives the newest sample the largest x. For 3 samples: x = 0.1, 0.0667, 0.0333.
            xpoints[i] = (numPoints - i) * 1.0 / 30.0;
            // Reverses the order so that ypoints[0] is the last element of dataPoints.
            ypoints[i] = dataPoints[dataPoints.length - 1 - i];
        }
        invalidate();
    }

    /**
     * Zeroes the buffers but does not call invalidate, so the old path stays on screen until the
     * next redraw.
     */
    public void clear() {
        for (int i = 0; i < maxPoints; i++) {
            xpoints[i] = ypoints[i] = 0;
        }
        pointCounter = 0;
    }

    private void init() {
        // Stroke width is 2 dp, converted to pixels with the screen density.
        density = getContext().getResources().getDisplayMetrics().density;
        paint.setARGB(200, 255, 255, 255);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = right - left;
        height = bottom - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The local xM hides the field and holds the newest sample's x.
        double x,y,xM = xpoints[0];
        calcMinMax();

        chartPath.reset();

        x = width-2;
        // Maps min to the bottom edge and max to the top edge.
        y = height - ((ypoints[0] - min) / (max - min) * height);
        chartPath.moveTo((float)x, (float)y);

        for(int i=1; i<maxPoints; i++){
            // Converts age to a pixel offset from the right. 30 samples older gives a difference
            // of 1.0, which is width/4 to the left when xrange is 4.
            x = width - ((xM - xpoints[i])*width/xrange);
            y = height - ((ypoints[i] - min) / (max - min) * height);
            // Points past pointCounter, and zero values, move the position but add no line
            // segment.
            if(i < pointCounter && ypoints[i] != 0) chartPath.lineTo((float)x, (float)y);
            // Stops once a point is older than the visible span.
            if(xM-xpoints[i] > xrange) break;
        }
        canvas.drawPath(chartPath, paint);
    }

    private void calcMinMax(){
        double xM = xpoints[0];
        max = min = ypoints[0];
        for(int i=0; i<maxPoints; i++) {
            if(i >= pointCounter) break;
            if(ypoints[i] < min) min = ypoints[i];
            if(ypoints[i] > max) max = ypoints[i];
            if(xM - xpoints[i] > xMinMaxRange) break;
        }
        // A flat signal would make max - min zero in the scaling. Widening it by 1 each way keeps
        // the line centred.
        if (max == min) { min -= 1; max += 1; }
    }
}
