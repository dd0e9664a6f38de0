package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple progress circle widget but with segments on it, which you can change at runtime.
 */
public class CircleProgressSegmented extends CircleProgress implements SegmentedProgressView<Integer> {

	/**
	 * Angles in degrees, clockwise from 12 o'clock; drawSegment converts them to canvas angles.
	 */
	private final List<Integer> mSegments = new ArrayList<>();

	public CircleProgressSegmented(Context context) {
		super(context);
	}

	public CircleProgressSegmented(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressSegmented(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CircleProgressSegmented(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public TextView getUpperText() {
		return upperTextView;
	}

	@Override
	public TextView getLowerText() {
		return lowerTextView;
	}

	/**
	 * This triggers no redraw, so new segments appear only on the next draw.
	 */
	@Override
	public synchronized void setSegments(Integer... segments) {
		mSegments.clear();
		for (int i : segments) mSegments.add(i);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring and progress are drawn first so the segment markers paint on top.
		super.onDraw(canvas);

		float width = getProgressWidth();

		Paint segmentPaint = new Paint();
		segmentPaint.setStyle(Paint.Style.STROKE);
		segmentPaint.setAntiAlias(true);
		segmentPaint.setStrokeCap(Paint.Cap.ROUND);
		segmentPaint.setStrokeWidth(width / 8f);
		segmentPaint.setColor(blankProgressColor);

		int index = 0;
		// The last segment is the last one in the order given to setSegments, not the one with the
		// largest angle.
		int limit = mSegments.size() - 1;

		// there is concurrency on mSegments
		List<Integer> copy = new ArrayList<>(mSegments);

		for (int i: copy) {
			drawSegment(canvas, width, i, segmentPaint, index == limit);
			index += 1;
		}
	}

	/**
	 * @param last when it's true, the arc of the segment won't be drawn, only its circle.
	 */
	private void drawSegment(Canvas canvas, float width, int angle, Paint paint, boolean last) {
		RectF rect = getRectangle(width / 2f);
		float angleNormalized = CircleProgressMath.normalizeAngle(angle);
		// Each marker is a square 1.1 times the stroke width, centred on the ring's centre line.
		RectF oval = CircleProgressMath.squareOfSize(
				CircleProgressMath.onCircumference(rect, angleNormalized),
				width * 1.1f
		);

		// not drawing the last segment with the line
		if (!last) {
			// the sweep angle is 180 degrees
			// it makes every segment a semi-arc (a half of circle)
			// the semi-arc starts at the angle position point of the circle circumference
			// ends at the opposite point.
			canvas.drawArc(oval, angleNormalized, 180, false, paint);
		}

		drawCircle(canvas, oval);
	}

	private void drawCircle(Canvas canvas, RectF oval) {
		Paint circlePaint = new Paint();
		circlePaint.setColor(blankProgressColor );
		circlePaint.setAntiAlias(true);
		// The filled circle sits 3 px inside the marker square's edge.
		float padding = 3;
		float radius = (oval.width() / 2) - padding;
		canvas.drawCircle(oval.centerX(), oval.centerY(), radius, circlePaint);
	}
}
