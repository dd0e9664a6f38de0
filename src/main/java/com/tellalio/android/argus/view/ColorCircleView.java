/*
 * Paints one anti-aliased filled circle, black until setColor replaces the colour and redraws. The
 * view measures like a plain View, so layout decides its size, and the circle follows whatever
 * size that is.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle of one colour, as large as fits inside the padding, centred.
 */
public class ColorCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorCircleView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public ColorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the smaller inner side, so an inner area of 100 by 60 gives a radius of 30, centred
        // in the area.
        final float radius = Math.min(width, height) / 2f;
        // When the padding leaves no width or height, the radius is zero or negative and nothing
        // is drawn.
        if (radius > 0) {
            canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
        }
    }
}
