package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar that fills itself with a colour from its bottom edge up to a set height. While a
 * screen scrolls, the filled part grows and shrinks with the content under it; by default the
 * whole toolbar is filled. The colour is drawn over the background and under the children.
 */
public class FillingView extends Toolbar {

    private final Paint fillPaint = new Paint();
    /** Height of the filled part in pixels; a negative value fills the whole height. */
    private int colorHeight = -1;

    public FillingView(Context context) {
        super(context);
        init();
    }

    public FillingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FillingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Fills only the lowest given number of pixels, clamped to the view's height.
     */
    public void setColorHeight(int colorHeight) {
        this.colorHeight = Math.max(colorHeight, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int filled = colorHeight < 0 ? height : Math.min(colorHeight, height);
        if (filled > 0 && fillPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawRect(0, height - filled, getWidth(), height, fillPaint);
        }
    }
}
