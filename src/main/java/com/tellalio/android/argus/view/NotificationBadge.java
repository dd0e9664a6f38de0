/*
 * Draws a badge as two concentric circles underneath whatever the parent view draws. A white disc
 * spans the view's width, and a smaller fill-coloured disc sits inside it, inset by the horizontal
 * padding, which leaves a white ring. The fill starts blue and can be changed at runtime through
 * setFillColor.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class NotificationBadge extends CenteredCustomFontView {

    private Paint ringPaint;
    private Paint fillPaint;

    public NotificationBadge(Context context) {
        super(context);
        init();
    }

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NotificationBadge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // Turns drawing on so that onDraw runs and the circles get painted.
        setWillNotDraw(false);
        initRingPaint();
        initFillPaint();
    }

    private void initRingPaint(){
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.FILL);
    }

    private void initFillPaint(){
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLUE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // Both circles are centred in the view, but their size comes from the width alone, so the
        // outer radius is half the width.
        canvas.drawCircle((int)(getWidth() / 2.0), (int)(getHeight() / 2.0), (float) (getWidth() / 2.0), ringPaint);
        // The inner radius subtracts both horizontal paddings, so the ring's thickness equals
        // their sum. For example, width 40 with 3px padding on each side gives radii 20 and 14,
        // which leaves a 6px white ring.
        canvas.drawCircle((int)(getWidth() / 2.0), (int)(getHeight() / 2.0), (float) (getWidth() / 2.0) - paddingLeft - paddingRight, fillPaint);

        // Runs after the circles are drawn, so the parent's drawing lands on top of them.
        super.onDraw(canvas);

    }

    /**
     * Only the inner disc changes colour; the outer ring stays white.
     */
    public void setFillColor(int color){
        fillPaint.setColor(color);
        invalidate();
    }

}
