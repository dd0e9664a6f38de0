/*
 * Animated pie chart. reload turns each slice's value into a start and an end angle. Each onDraw
 * then grows the first unfinished slice by five degrees, draws all slices and labels, and asks for
 * another frame until every slice is complete, so slices appear one after another. Callers must
 * call setData and then reload before drawing. The animation state lives in the PieChartData
 * objects, which this view changes.
 */
package com.tellalio.android.argus.calories;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tellalio.android.argus.R;

import java.util.ArrayList;

/**
 * Draws circular pie chart with animation
 */
public class PieChartView extends View {

    private static final String LOG_TAG = "PieChartView";
    /**
     * Degrees added to one slice's current angle on each frame.
     */
    private static final float SWEEP_INC = 5;
    boolean initalized = false;
    float angle;
    private Paint myPaint;
    private Paint myFramePaint;
    private int startX;
    private int startY;
    /**
     * Used as the side of the square box each slice is drawn in, so it acts as the chart's
     * diameter in pixels.
     */
    private int radius;
    private ArrayList<PieChartData> data;


    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public ArrayList<PieChartData> getData() {
        return data;
    }

    public void setData(ArrayList<PieChartData> data) {
        this.data = data;
    }

    public PieChartView(Context context) {
        super(context);
        init();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        myPaint = new Paint();

        myPaint.setAntiAlias(true);

        myPaint.setStyle(Paint.Style.FILL);

        myPaint.setColor(Color.RED);
        // set border width and size
        myPaint.setStrokeWidth(3);

        myPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.calories_pie_chart_dimen));

        myFramePaint = new Paint();
        myFramePaint.setAntiAlias(true);
        myFramePaint.setColor(Color.BLACK);
    }

    private void drawArcs(Canvas canvas) {
        // Centres a box of side getRadius on the canvas; startX and startY are that box's top-left
        // corner, not the circle's centre.
        setStartX((canvas.getWidth() - getRadius()) / 2);
        setStartY((canvas.getHeight() - getRadius()) / 2);

        ArrayList<RectF> existingRectangles = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            PieChartData pieData = data.get(i);
            RectF rect = new RectF();
            // The offsets below use integer division: with getRadius of 400 this half-size is 200,
            // giving a 4 px push for a normal slice and 20 px for a selected one, along the
            // slice's middle angle.
            int radius = getRadius() / 2;
            // Move the centre of the circle by a few pixels in a specified direction
            float offsetAmount = radius / 50;
            if (pieData.selected) {
                offsetAmount = radius / 10;
            }
            Point centre = new Point(getStartX(), getStartY());
            double midAngle = (((pieData.startAngle + pieData.endAngle) / 2f));
            Point offsetCentre = new Point(
                    (int) (centre.x + offsetAmount * Math.cos(Math.toRadians(midAngle))),
                    (int) (centre.y + offsetAmount * Math.sin(Math.toRadians(midAngle)))
            );

            // Each later slice's box is inset by a further 30 px on every side, because index
            // grows by 30 per slice, so later slices are drawn smaller.
            rect.set(offsetCentre.x + index, offsetCentre.y + index, offsetCentre.x + getRadius() - index, getRadius() - index + offsetCentre.y);
            Log.v(LOG_TAG, "radius" + rect.centerX() + ":" + rect.centerY());
            float xMiddleFactor = (float) Math.cos(Math.toRadians(midAngle));
            float yMiddleFactor = (float) Math.sin(Math.toRadians(midAngle));
            // The label anchor is the cosine and sine of the middle angle, scaled by the box width
            // over 1.2 and the height over 1.4, which places the text along the slice's bisector.
            float xCirleInc = xMiddleFactor * (rect.width() / 1.2f);
            float yCirleInc = yMiddleFactor * (rect.height() / 1.4f);
            pieData.radius = rect.width() / 2;
            float sweepAngle = pieData.currentAngle;
            // onDraw can push the current angle up to five degrees past the end angle, so the
            // sweep is clamped here.
            if (sweepAngle > pieData.endAngle) {
                sweepAngle = pieData.endAngle;
            }
            myPaint.setColor(pieData.color);

            // A slice whose animation has not started has currentAngle equal to startAngle, so its
            // arc is skipped; its label is still drawn.
            if (pieData.startAngle != pieData.currentAngle) {
                canvas.drawArc(rect,
                        pieData.startAngle, sweepAngle - pieData.startAngle,
                        true, this.myPaint);
                pieData.path = new Path();
                pieData.path.addArc(rect, pieData.startAngle, sweepAngle - pieData.startAngle);

                Log.v(LOG_TAG, "start:" + pieData.startAngle + "end:" + sweepAngle);
            }
            index += 30;


            String temp = String.format("%.1f%%", pieData.percentage);

            myPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.calories_pie_chart_dimen));
            float tm = myPaint.measureText(temp);
            myPaint.setColor(Color.WHITE);

            float xPercentInc = xCirleInc + rect.centerX() - (tm / 2) ;

            // A slice with an empty title gets neither its percentage nor its title drawn.
            if (!pieData.title.isEmpty()) {
                float textAreaHeight = 40;
                // make sure that text doesnt exceed the canvas area. whenever it exceeds, move the chart upwards
                while (yCirleInc + rect.centerY() + textAreaHeight > canvas.getHeight()) {
                    // Moves the box up 5 px per pass until the text block's bottom (anchor plus 40
                    // px) fits on the canvas; the arc is already drawn, so only this slice's label
                    // moves.
                    rect.set(rect.left, rect.top - 5, rect.right, rect.bottom - 5);
                }
                // x range of label, will vary but > ~ 100
                float range = 100;
                // The label area is 100 px wide and runs from 10 px above to 60 px below the
                // percentage baseline (textAreaHeight / 4 and 3 * textAreaHeight / 2).
                RectF newTitleRange = new RectF(xPercentInc, yCirleInc + rect.centerY() - textAreaHeight / 4, xPercentInc + range, yCirleInc + rect.centerY() + 3 * textAreaHeight / 2);
                // make sure this range doesnt intersect with other labels, adjust het chart up or down where necessary
                for (RectF r : existingRectangles) {
                    // RectF.intersect shrinks newTitleRange to the overlap when it returns true,
                    // so the range is rebuilt after each 1 px nudge; the label moves away from the
                    // other label's centre until the two no longer overlap.
                    while (newTitleRange.intersect(r)) {
                        if (newTitleRange.centerY() > r.centerY()) {
                            rect.set(rect.left, rect.top + 1, rect.right, rect.bottom + 1);
                        } else {
                            rect.set(rect.left, rect.top - 1, rect.right, rect.bottom - 1);
                        }
                        newTitleRange.set(xPercentInc, yCirleInc + rect.centerY() - textAreaHeight / 4, xPercentInc + range, yCirleInc + rect.centerY() + 3 * textAreaHeight / 2);
                    }
                }

                myPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.calories_pie_chart_dimen));
                canvas.drawText(temp, xPercentInc, yCirleInc + rect.centerY(), myPaint);
                // The title sits 30 px below the percentage baseline, at 70% of the percentage
                // text size.
                float yLabelInc = yCirleInc + rect.centerY() + textAreaHeight * 3 / 4;
                myPaint.setTextSize(0.7f * getResources().getDimensionPixelOffset(R.dimen.calories_pie_chart_dimen));
                canvas.drawText(pieData.title, xPercentInc, yLabelInc, myPaint);
                // Records this label's area so that later labels are kept clear of it.
                existingRectangles.add(new RectF(xPercentInc, yCirleInc + rect.centerY() - textAreaHeight / 4,
                        xPercentInc + range, yCirleInc + rect.centerY() + 3*textAreaHeight / 2));
            }
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        boolean loop = false;

        for (int i = 0; i < data.size(); i++) {
            PieChartData pieData = data.get(i);

            // Finds the first slice still growing; only that slice advances on this frame. Because
            // the test uses <=, a finished slice gains one extra step: a 0–90 slice stops at 95.
            if (pieData.currentAngle <= pieData.endAngle) {
                loop = true;
                pieData.currentAngle += SWEEP_INC;

                break;
            }
        }

        drawArcs(canvas);

        // Schedules the next frame only while some slice advanced on this one.
        if (loop)
            invalidate();
    }

    /**
     * Recomputes angles from the values and restarts the animation at each slice's start angle;
     * data must be set first.
     */
    public void reload() {
        float totalValue = 0;
        for (int i = 0; i < data.size(); i++) {
            PieChartData d = data.get(i);
            totalValue += d.value;
        }
        float start = 0;
        for (int i = 0; i < data.size(); i++) {
            PieChartData d = data.get(i);
            d.startAngle = start;
            d.percentage = d.value / totalValue * 100f;
            d.currentAngle = d.startAngle;
            // End angles are rounded up to whole degrees, and the next slice starts there: values
            // 1, 1 and 2 give 0–90, 90–180 and 180–360, with percentages 25, 25 and 50.
            d.endAngle = (int) Math.ceil(start + ((d.value * 360f) / totalValue));
            start = d.endAngle;
            d.path = new Path();
        }
        invalidate();

    }

}
