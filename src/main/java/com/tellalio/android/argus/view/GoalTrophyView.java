/*
 * Draws a circular goal ring around the centered text that CenteredCustomFontView draws. A thin
 * 1dp full circle and a thicker 3dp arc both take their color from the text color for the current
 * drawable state, and drawableStateChanged updates them when that color is stateful. onSizeChanged
 * fits the arc's bounds inside the view width, and setProgress sets how far the arc sweeps.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.tellalio.android.argus.R;

public class GoalTrophyView extends CenteredCustomFontView {
    /** The paint for the part of the arc */
    private Paint progressPaint;
    /** The paint for the full arc */
    private Paint fullPaint;
    private final RectF rect = new RectF();
    private static final int DEFAULT_GOAL_COLOR = 0xFFFFFFFF;
    private int mRadius;
    private float halfWidth;
    private float halfHeight;
    /**
     * Fraction of the ring that onDraw sweeps, multiplied by 360 degrees. It starts at 0.79, about
     * 284 degrees.
     */
    private float progress;

    public GoalTrophyView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GoalTrophyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GoalTrophyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * initPaint runs before loadXmlVariables, so the ring colors come from whatever text color
     * exists at that point, and later updates come through drawableStateChanged.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        setWillNotDraw(false);

        initPaint();
        loadXmlVariables(context, attrs, defStyle);
        progress = 0.79f;
    }

    @Override
    protected void loadXmlVariables(Context context, AttributeSet attrs, int defStyle) {
        super.loadXmlVariables(context, attrs, defStyle);

        ColorStateList goal_color = null;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredCustomFontView, defStyle, 0);
            // Reads the second attribute of the CenteredCustomFontView styleable as a color list.
            // A missing attribute or null attrs ends in plain white.
            goal_color = a.getColorStateList(1);
            a.recycle();
        }

        //default value
        if (goal_color == null)
            goal_color = ColorStateList.valueOf(DEFAULT_GOAL_COLOR);

        super.setTextColor(goal_color);
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        if (getTextColor() != null) {
            progressPaint.setColor(getTextColor().getColorForState(getDrawableState(), DEFAULT_GOAL_COLOR));
        }
        // Stroke widths are given in dp and turned into pixels: at a density of 2, 3dp becomes 6
        // px for the arc and 1dp becomes 2 px for the full circle.
        float progressWidth = 3;
        progressWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        progressWidth, getResources().getDisplayMetrics());
        progressPaint.setStrokeWidth(progressWidth);

        fullPaint = new Paint();
        fullPaint.setAntiAlias(true);
        fullPaint.setStyle(Paint.Style.STROKE);
        if (getTextColor() != null) {
            fullPaint.setColor(getTextColor().getColorForState(getDrawableState(), DEFAULT_GOAL_COLOR));
        }
        float fullWidth = 1;
        fullWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        fullWidth, getResources().getDisplayMetrics());
        fullPaint.setStrokeWidth(fullWidth);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (getTextColor().isStateful()) {
            progressPaint.setColor(getTextColor().getColorForState(getDrawableState(), DEFAULT_GOAL_COLOR));
            fullPaint.setColor(getTextColor().getColorForState(getDrawableState(), DEFAULT_GOAL_COLOR));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        halfHeight = (float) (h/2.0);
        halfWidth = (float) (w/2.0);
        // The radius is half the width minus half the arc stroke, so the stroke stays inside the
        // view. With a width of 200 and a 6 px stroke the radius is 97 and the arc's bounds run
        // from 3 to 197 horizontally.
        mRadius = (int) (halfWidth - progressPaint.getStrokeWidth()/2.0);

        rect.set(halfWidth - mRadius, halfHeight - mRadius,
                halfWidth + mRadius, halfHeight + mRadius);
    }

    /**
     * Values above 360 are cut to 360 and values below 0 are raised to 0 before the redraw.
     */
    public void setProgress(float progress) {
        if (progress > 360f) {
            progress = 360f;
        }
        if (progress < 0f) {
            progress = 0;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text from the superclass is drawn first, so the arc and circle are painted on top of
        // it.
        super.onDraw(canvas);

        // Draw arc
        canvas.drawArc(rect, -90, progress * 360, false, progressPaint);

        // Draw circle
        canvas.drawCircle(halfWidth, halfHeight, (int) (halfWidth - fullPaint.getStrokeWidth()/2.0), fullPaint);
    }
}
