// Stand-in for SimpleRatingBar written for this app: only the members the app calls.
package com.iarcuschin.simpleratingbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Five stars; touching or dragging over them sets the rating, rounded up to the step size. */
public class SimpleRatingBar extends View {
    private static final int STARS = 5;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float stepSize = 0.1f;
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        // The attribute set goes only to View: the library's own srb_ attributes, such as star
        // count, step size and colours, are not read here, unlike SimpleRatingBar, which takes
        // them from the layout, so this stub always draws five stars in a fixed fill and border
        // colour and steps by 0.1 until setStepSize is called.
        super(context, attrs);
        fillPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        borderPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float raw = Math.max(0f, Math.min(STARS, event.getX() / getWidth() * STARS));
        float stepped = Math.max(stepSize, (float) Math.ceil(raw / stepSize - 1e-4) * stepSize);
        if (stepped != rating) {
            rating = Math.min(STARS, stepped);
            invalidate();
            if (listener != null) listener.onRatingChanged(this, rating, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            buildStar(i * getWidth() / (float) STARS + (getWidth() / (float) STARS - size) / 2, (getHeight() - size) / 2, size);
            float filled = Math.max(0f, Math.min(1f, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(i * getWidth() / (float) STARS, 0, i * getWidth() / (float) STARS + filled * getWidth() / STARS, getHeight());
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(star, borderPaint);
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2, cy = top + size / 2, outer = size * 0.45f, inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (p == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }
}
