/*
 * Draws a rounded-rectangle fill anchored at the left edge that spans the full height, with its
 * width following a percentage progress value. The colour and corner radius are loaded from
 * resources during construction. Each can be overridden through a setter, and every setter
 * invalidates the view so onDraw repaints with the new value.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;

public class RoundedCornersProgressBar extends View {

    private Paint progressPaint;
    private int progress;
    private int color;
    private int cornerRadius;
    /**
     * Stored so init can resolve the colour resource; every constructor assigns it before calling
     * init.
     */
    private Context mContext;
    private RectF progressRectangle;

    public RoundedCornersProgressBar(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RoundedCornersProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RoundedCornersProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public RoundedCornersProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    private void init() {
        setWillNotDraw(false);
        color = ContextCompat.getColor(mContext, R.color.split_color);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        cornerRadius = getResources().getDimensionPixelOffset(R.dimen.split_corner_radius);

        // Allocated once and reset on each onDraw, so drawing creates no new objects.
        progressRectangle = new RectF(0f, 0f, 0f, 0f);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Expected in 0 to 100 but not clamped. Values above 100 give a bar wider than the view, and
     * negative values put the right edge left of zero.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The same radius is used for both the x and y corner radii.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        progressPaint.setColor(color);
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Float division keeps fractional widths: progress 25 on a 300px-wide view puts the right
        // edge at 75px.
        progressRectangle.set(0f, 0f, progress / 100f * getWidth(), getHeight());
        canvas.drawRoundRect(progressRectangle, cornerRadius, cornerRadius, progressPaint);
    }
}
