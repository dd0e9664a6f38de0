/*
 * Hosts a segmented progress circle and places one text label per segment around it, passing
 * progress and colour calls straight through to the circle. setSegments gives the circle the
 * angles of the segments it receives, but builds the labels from a converted copy of those
 * segments, adds each label hidden and sets a pending flag. The next onLayout sizes the circle to
 * 70% of the smaller side, fills each label's text and posts its placement. The placement runs
 * once the label has been measured: it sets the label's offset as padding, shows it and requests
 * another layout.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleProgressSegmentedWithLegend extends FrameLayout implements SegmentedProgressView<CircleProgressSegment> {

    /**
     * Keys are the converted segments from CircleProgressLabelsSpreader, not the ones given to the
     * circle; values are the inflated label views that are children of this layout.
     */
    private Map<CircleProgressSegment, View> segments = new HashMap<>();
    private CircleProgressSegmented circle;
    private Context context;
    private boolean labelsNeedPlacing;
    /**
     * Fraction of the smaller view side used for the circle's diameter.
     */
    private static final double INNER_CIRCLE_SIZE_PERCENT = 0.7;

    public CircleProgressSegmentedWithLegend(Context context) {
        super(context);
        initializeViews(context);
    }

    public CircleProgressSegmentedWithLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CircleProgressSegmentedWithLegend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    public CircleProgressSegmentedWithLegend(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initializeViews(context);
    }

    @Override
    public synchronized void setSegments(CircleProgressSegment... segments) {

        // Only the labels use the converted list; the circle below still gets the caller's
        // original angles.
        List<CircleProgressSegment> convSegments = CircleProgressLabelsSpreader.convertSegments(50, 310, Arrays.asList(segments));

        // Old labels are removed from the hierarchy before the map is cleared, so repeated calls
        // do not pile up child views.
        for (View segmentLabel : this.segments.values()) {
            removeView(segmentLabel);
        }

        this.segments.clear();

        setSegmentsOnCircle(Arrays.asList(segments));

        for (CircleProgressSegment segment : convSegments) {
            // Inflated without attaching so that addView applies this FrameLayout's params; it
            // stays invisible until placeLabel has a measured size to position it with.
            View segmentLabels = LayoutInflater.from(context).inflate(R.layout.circle_progress_legend_labels, this, false);
            segmentLabels.setVisibility(INVISIBLE);
            addView(segmentLabels);
            this.segments.put(segment, segmentLabels);
        }

        // The flag makes onLayout place labels even when the bounds did not change; forceLayout
        // only marks this view and does not schedule a pass by itself.
        labelsNeedPlacing = true;
        forceLayout();
    }

    /**
     * Copies each segment's angle, in the given order, into the Integer array the circle takes.
     */
    private void setSegmentsOnCircle(List<CircleProgressSegment> segments) {
        ArrayList<Integer> values = new ArrayList<>();

        for (CircleProgressSegment segment : segments) {
            values.add(segment.angle);
        }

        Integer[] valuesArray = new Integer[values.size()];
        values.toArray(valuesArray);

        circle.setSegments(valuesArray);
    }

    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.circle_progress_with_legend, this);

        circle = (CircleProgressSegmented) findViewById(R.id.segmented_circle);
        // Set straight on the inflated circle's field after lookup, so it holds for every
        // constructor.
        circle.mThicknessFraction = 18;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Returning early here also stops a loop: the requestLayout in each posted placement
        // causes another pass with changed false and the flag already cleared.
        if (!changed && !labelsNeedPlacing) {
            return;
        }

        // For example, a 300 x 500 px view gives min(500, 300) * 0.7 = 210 px.
        int circleDiameter = roundToInt(getGraphCircleDiameter());

        // A square circle of that diameter, pinned to the top and centred across the width.
        LayoutParams params = new LayoutParams(circleDiameter, circleDiameter, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        circle.setLayoutParams(params);

        for (final Map.Entry<CircleProgressSegment, View> entry : segments.entrySet()) {
            setUpLabel(entry.getKey(), entry.getValue(), circleDiameter);
        }

        // Cleared as soon as the placements are posted; the labels are still hidden until each
        // posted task runs.
        labelsNeedPlacing = false;
    }

    private double getGraphCircleDiameter() {
        return Math.min(getHeight(), getWidth()) * INNER_CIRCLE_SIZE_PERCENT;
    }

    private void setUpLabel(final CircleProgressSegment segment, final View labelsView, final int diameter) {
        final TextView topTextView = (TextView) labelsView.findViewById(R.id.label_top);
        final TextView bottomTextView = (TextView) labelsView.findViewById(R.id.label_bottom);

        topTextView.setText(getCaloriesText(segment));
        bottomTextView.setText(getCaloriesMealType(segment));

        // Placed after the labels have been measured.
        labelsView.post(new Runnable() {
            @Override
            public void run() {

                // Runs later on the UI thread, using the diameter captured in this layout pass
                // rather than the current one.
                placeLabel(labelsView, diameter, segment);

                // Makes the new padding take effect; onLayout will not place the labels again on
                // that pass.
                requestLayout();
            }
        });
    }

    private void placeLabel(View labelsView, int diameter, CircleProgressSegment segment) {
        // Space left on one side of the circle, e.g. (300 - 210) / 2 = 45 px.
        int linearLayoutDiameter = (getWidth() - diameter) / 2;
        // The current top and left padding are subtracted so that a label placed before is
        // measured without its old offset.
        Point layoutPoint = CircleProgressMath.calculateLabelLocation(linearLayoutDiameter, diameter, segment.angle, labelsView.getHeight() - labelsView.getPaddingTop(), labelsView.getWidth() - labelsView.getPaddingLeft());
        // The label is offset inside its own bounds through padding rather than moved.
        labelsView.setPadding(layoutPoint.x, layoutPoint.y, 0, 0);
        labelsView.setVisibility(VISIBLE);
    }

    private static int roundToInt(double number) {
        // Math.round on a double returns a long, which is then narrowed to int.
        return Long.valueOf(Math.round(number)).intValue();
    }

    private static String getCaloriesMealType(CircleProgressSegment segment) {
        return TextUtils.capitalise(segment.mealType);
    }

    private static String getCaloriesText(CircleProgressSegment segment) {
        // For example, 450 calories gives "450 cal".
        return String.format("%d cal", segment.calories);
    }

    /**
     * This and the remaining overrides forward to the inner circle and leave the labels unchanged.
     */
    @Override
    public void setProgress(float degrees) {
        circle.setProgress(degrees);
    }

    @Override
    public void setColorFrom(int colorFrom) {
        circle.setColorFrom(colorFrom);
    }

    @Override
    public float getProgress() {
        return circle.getProgress();
    }

    @Override
    public void setBlankProgressColor(int blankProgressColor) {
        circle.setBlankProgressColor(blankProgressColor);
    }

    @Override
    public void animateTo(float progress, int animationDuration) {
        circle.animateTo(progress, animationDuration);
    }

    @Override
    public TextView getUpperText() {
        return circle.getUpperText();
    }

    @Override
    public TextView getLowerText() {
        return circle.getLowerText();
    }

    @Override
    public void setColorTo(int colorTo) {
        circle.setColorTo(colorTo);
    }
}
