/*
 * Draws a circular progress ring inside a layout that holds two text labels. Progress is a
 * percentage kept in one field. onDraw paints a full ring in the blank color, then an arc swept
 * clockwise from 12 o'clock by progress × 3.6 degrees, colored with a sweep gradient. setProgress
 * redraws at once. animateTo posts a repeating runnable on the view's handler that nudges the
 * value one step at a time until it reaches the target.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.core.R;

/**
 * Simple progress-circle widget.
 */
public class CircleProgress extends RelativeLayout {

    /**
     * Percentage where 0 to 100 maps to 0 to 360 degrees of sweep in onDraw; setProgress stores
     * any value without clamping it.
     */
    private float progress;

    private static final int DEFAULT_FROM_COLOR = -16776961;
    private static final int DEFAULT_TO_COLOR = -65536;
    private static final int DEFAULT_THICKNESS_FRACTION = 25;
    private static final int DEFAULT_BLANK_PROGRESS_COLOR = R.color.progress_circumference_blank;
    /**
     * Delay between animation steps; each step moves progress by at most 1, so animating 0 to 50
     * takes 50 steps, roughly 50 × 13 = 650 ms.
     */
    private static final int ANIMATION_STEP_MILLIS = 13;
    /**
     * Colors used to create progress indicator. If the progress goes from 0 to 100%,
     * then the whole circle is colored with similar colors.
     */
    private int colorFrom = DEFAULT_FROM_COLOR;
    protected int colorTo = DEFAULT_TO_COLOR;
    /**
     * Color of blank part (not filled with progress marker) of the background.
     */
    protected int blankProgressColor;

    /**
     * This value says what is the width of the circle in relation to its diameter.
     * Higher numbers result in thinner progress indicator. Must be positive.
     */
    int mThicknessFraction = DEFAULT_THICKNESS_FRACTION;
    /**
     * Kept so setBlankProgressColor can resolve color resource ids after construction.
     */
    private Context mContext;
    public TextView upperTextView;
    public TextView lowerTextView;

    /**
     * Created on the looper of the thread running the constructor; animateTo's runnables run on
     * that thread.
     */
    private Handler mHandler;

    public CircleProgress(Context context) {
        super(context);
        // The context must be stored before init, because init resolves the blank color through
        // mContext.
        mContext = context;
        init(context, null, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs, defStyleAttr);
    }

    /**
     * Only defStyleAttr reaches init; the attribute lookup there always passes 0 as the default
     * style resource.
     */
    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.insights_progress, this, true);
        blankProgressColor = ContextCompat.getColor(mContext, DEFAULT_BLANK_PROGRESS_COLOR);
        upperTextView = (TextView) findViewById(R.id.upper_textview);
        lowerTextView = (TextView) findViewById(R.id.lower_textview);
        mHandler = new Handler(Looper.myLooper());
        // ViewGroups skip onDraw by default; without this call the ring would never be painted.
        setWillNotDraw(false);

        progress = 0;

        // Attributes missing from the XML fall back to the defaults passed to each getter below.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CircleProgress, defStyleAttr, 0);

        colorFrom = a.getColor(R.styleable.CircleProgress_fromColor, DEFAULT_FROM_COLOR);
        colorTo = a.getColor(R.styleable.CircleProgress_toColor, DEFAULT_TO_COLOR);
        // Defaults are 24sp and 16sp converted to pixels for the current display;
        // getDimensionPixelOffset truncates to whole pixels.
        int upperTextSize = a.getDimensionPixelOffset(R.styleable.CircleProgress_upperTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        int lowerTextSize = a.getDimensionPixelOffset(R.styleable.CircleProgress_lowerTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mThicknessFraction = a.getInt(R.styleable.CircleProgress_thicknessFraction, DEFAULT_THICKNESS_FRACTION);

        // The unit is PX because the sizes above are already converted to pixels.
        upperTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, upperTextSize);
        lowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextSize);

        // Called only after every attribute is read, since the TypedArray must not be used once
        // recycled.
        a.recycle();
    }

    /**
     * Any redraw, including each animation step, goes through here because this triggers
     * invalidate.
     */
    public void setProgress(float i) {
        progress = i;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Neither color setter invalidates, so a new color appears only at the next redraw.
     */
    public void setColorFrom(int color) {
        colorFrom = color;
    }

    public void setColorTo(int color) {
        colorTo = color;
    }

    /**
     * Expects a color resource id, not a color value; it is resolved through the stored context.
     */
    public void setBlankProgressColor(int color) {
        blankProgressColor = ContextCompat.getColor(mContext, color);
    }

    /**
     * Redraw the view, animating progress to value {@code progress} smoothly.
     */
    public void animateTo(final float progress) {
        // Drops any pending step on this handler, so a new call replaces a running animation
        // rather than running alongside it.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed(new Runnable() {

                                 public void run() {

                                     float v = getProgress();
                                     float nv = moveValueCloser(v, progress);
                                     // Repeats until the value equals the target exactly;
                                     // moveValueCloser snaps to the destination once within 1, so
                                     // the float comparison eventually succeeds.
                                     if (getProgress() != progress) {

                                         setProgress(nv);

                                         // Reposting the same runnable continues the loop one step
                                         // later.
                                         mHandler.postDelayed(this, ANIMATION_STEP_MILLIS);
                                     }
                                 }
                             }, ANIMATION_STEP_MILLIS
        );

    }

    /**
     * The animation function. Changes one value slightly towards another.
     */
    private float moveValueCloser(float current, float destination) {
        float difference = destination - current;
        // Example: from 10 toward 12.5 the values go 11, then 12, then 12.5 because 0.5 < 1; from
        // 5 toward 0 the next value is 4.
        return  Math.abs(difference) < 1 ? destination : current + Math.signum(difference);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getProgressWidth();

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(width);
        bgPaint.setColor(blankProgressColor);

        // Inset by half the stroke so the stroke stays inside the view; with width 250 and
        // fraction 25 the stroke is 10 and the inset is 5 on each side.
        RectF oval = getRectangle(width / 2f);

        // With stops 0, 1, 1, the color runs from colorFrom to colorTo around the whole circle,
        // and the last entry only meets the end of the sweep.
        int[] colors = new int[]{colorFrom, colorTo, colorFrom};
        float[] stops = new float[]{0, 1f, 1f};

        SweepGradient gradient = new SweepGradient(getWidth() / 2, getHeight() / 2, colors, stops);

        Matrix matrix = new Matrix();
        // A sweep gradient starts at 3 o'clock; rotating it -90° about the center lines its start
        // up with the arcs, which begin at 12 o'clock.
        matrix.preRotate(-90, getWidth() / 2, getHeight() / 2);
        gradient.setLocalMatrix(matrix);

        Paint progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setShader(gradient);

        // Draw blank background
        canvas.drawArc(oval, CircleProgressMath.TWELVE_O_CLOCK, 360, false, bgPaint);
        // Draw multi-colored progress indicator. Progress is measured in percents
        // (0 <= progress <= 100 is mapped to 0 <= x <= 360 degrees).
        canvas.drawArc(oval, CircleProgressMath.TWELVE_O_CLOCK, 360 * progress / 100f, false, progressPaint);
    }

    /**
     * The segmented subclass also uses this so that its markers sit on the same ring.
     */
    protected RectF getRectangle(float padding) {
        RectF oval = new RectF();
        oval.set(padding, padding, getWidth() - padding, getHeight() - padding);
        return oval;
    }

    /**
     * Width divided by thickness fraction. Used for sizing the progress indicator itself.
     */
    protected final float getProgressWidth() {
        // Example: a view 250 px wide with fraction 25 gives a stroke 10 px wide.
        return (float) getWidth() / mThicknessFraction;
    }

    /**
     * Animate progress with a delay.
     *
     * @param progressBarValue how many percent progress of a circle.
     * @param delayMilis       ms of delay before starting the animation.
     */
    public void animateTo(final float progressBarValue, int delayMilis) {
        // This uses its own handler, so a later animateTo does not cancel this post; when it
        // fires, it replaces whatever animation is running.
        final Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(() -> animateTo(progressBarValue), delayMilis);
    }

    public TextView getUpperText() {
        return upperTextView;
    }

    public TextView getLowerText() {
        return lowerTextView;
    }
}
