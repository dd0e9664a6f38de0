/*
 * Draws a one-day timeline: a background fill, a 20 px bar across the vertical middle, five evenly
 * spaced time labels, and one filled circle per event, placed by its timestamp and sized by its
 * value. showTimelineEvents replaces the event list and requests a redraw. onDraw must call
 * drawAxisLabels before drawEvents, because the label pass computes timeLineMargin, the horizontal
 * inset used to place the dots. timeLineMargin is 0 until the first label pass.
 */
package com.tellalio.android.argus.glucose.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.glucose.customview.timeline.TimelineDot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelineView extends View {
    private int backgroundColor;
    private int textColor;
    private int axisColor;
    private int timeLineMargin;

    /**
     * Starts empty so onDraw can run before any events are supplied.
     */
    private List<TimelineDot> events = new ArrayList<>();

    /**
     * Used when the view is created in code; runs init like the other constructors.
     */
    public TimelineView(Context context) {
        super(context);
        init();
    }


    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * setWillNotDraw(false) makes the framework call onDraw for this plain View. Colours are read
     * once here, but the label pass later stores white into textColor.
     */
    public void init() {
        this.setWillNotDraw(false);

        Context context = getContext();
        backgroundColor = ContextCompat.getColor(context, R.color.glucose_header_bg);
        textColor = ContextCompat.getColor(context, R.color.header_stat_title);
        axisColor = ContextCompat.getColor(context, R.color.timeline_axis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        canvas.drawColor(backgroundColor);

        // drawAxisLabels sets timeLineMargin, which drawEvents reads, so this order must be kept.
        drawAxis(canvas);
        drawAxisLabels(canvas);
        drawEvents(canvas);

        canvas.restore();
    }

    private void drawEvents(Canvas canvas) {
        for (TimelineDot event : events) {
            float timeInMillis = event.getTimestamp();
            // This is the width left for dots once a margin is removed from each side.
            int contentWith = canvas.getWidth() - 2 * timeLineMargin;
            float size = calculateSize(event);
            // position within a day (milliseconds per day)
            float centerX = timeInMillis / (3600 * 24 * 1000) * contentWith;

            // On a 1000 px wide canvas the margin is 100 and contentWith is 800. A noon timestamp
            // of 43,200,000 ms gives a centerX of 400, which is drawn at 500 once the margin is
            // added, directly under the "12 pm" label.
            float leftX = centerX - size / 2;
            float rightX = centerX + size / 2;
            // This holds the full canvas height; halving it on the next line centres the dot
            // vertically on the bar.
            int verticalCenter = canvas.getHeight();
            float leftY = (verticalCenter - size) / 2;
            float rightY = leftY + size;

            Paint drawPaint = new Paint();
            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setColor(ContextCompat.getColor(getContext(), event.getColor()));
            canvas.drawOval(new RectF((int) (leftX + timeLineMargin), (int) leftY, (int) (rightX + timeLineMargin), (int) rightY), drawPaint);
        }

    }

    /**
     * Scales the dot to value/max of 50 px, capped at 50: a value of 90 with a max of 180 gives
     * 25. A max of 0 gives a full 50 px dot for positive values.
     */
    private float calculateSize(TimelineDot event) {
        float min = 0;
        float max = event.getMax() - min;
        float drawnSize = 50;
        return Math.min((event.getValue() / max) * drawnSize, drawnSize);
    }

    private void drawAxis(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(axisColor);
        paint.setStyle(Paint.Style.FILL);

        Rect axis = new Rect();
        // The bar is 20 px tall and centred vertically; for a height of 100 it spans 40 to 60.
        axis.top = (canvas.getHeight() - 20) / 2;
        axis.left = 0;
        axis.right = canvas.getWidth();
        axis.bottom = axis.top + 20;

        canvas.drawRect(axis, paint);
    }

    private void drawAxisLabels(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        List<String> labels = Arrays.asList("12 am", "6 am", "12 pm", "6 pm", "12 am");
        // Splits the width into five equal segments by integer division and centres a label in
        // each; half a segment becomes the timeline margin. For a width of 1000, labels sit at
        // 100, 300, 500, 700 and 900.
        int segmetRanges = width / labels.size();
        timeLineMargin = segmetRanges / 2;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            int x = segmetRanges * i + timeLineMargin;
            int y = 32;
            // The text baseline sits 32 px above the bottom edge.
            int labelY = height - y;
            Paint textPaint = new Paint();
            // Labels are drawn in white, and this assignment also stores white in textColor.
            textPaint.setColor(textColor = ContextCompat.getColor(getContext(), R.color.white));
            textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.gb_text_size));
            textPaint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(label, x, labelY, textPaint);
        }

    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear on the next draw.
     * invalidate schedules the redraw.
     */
    public void showTimelineEvents(List<TimelineDot> events) {
        this.events = events;
        invalidate();
    }
}
