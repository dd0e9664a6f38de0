/*
 * Draws a filled circle whose top touches the view's top edge and whose chord along the bottom
 * edge spans the full width, giving a dome-shaped cap. The fill colour comes from the
 * CroppedCircle styleable or from setForegroundColor. Touches are never consumed, so they go on to
 * the views beneath it.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tellalio.android.argus.R;

public class CroppedCircle extends View {

    private Paint mBackgroundPaint;

    public CroppedCircle(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CroppedCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CroppedCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    public void init(Context context, AttributeSet attrs, int defStyle){
        setWillNotDraw(false);
        setClickable(true);

        initBackgroundPaint();
        if (context != null && attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.CroppedCircle, defStyle, 0);
            // Attribute index 0 of the styleable, defaulting to opaque white like
            // initBackgroundPaint.
            mBackgroundPaint.setColor(a.getColor(0, 0xffffffff));
            a.recycle();
        }
    }

    private void initBackgroundPaint() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(0xffffffff);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    public void setForegroundColor(int foregroundColor){
        // Redraws only when the colour actually changes.
        if(mBackgroundPaint.getColor() != foregroundColor){
            mBackgroundPaint.setColor(foregroundColor);
            invalidate();
        }
    }

    public int getForegroundColor(){
        return mBackgroundPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Circle whose chord along the bottom edge spans the view's width and whose top touches the view's top
        final float width = getWidth();
        final float height = getHeight();
        // From the chord formula r = ((w/2)^2 + h^2) / (2h): w 200 and h 50 give (10000 + 2500) /
        // 100 = 125, so the centre is at (100, 125) and the corner (0, 50) lies 125 away; a zero
        // height gives an infinite radius.
        final float r = (width / 2.f * width / 2.f + height * height) / (height * 2);
        canvas.drawCircle(width / 2.f, r, r,  mBackgroundPaint);
    }

    /**
     * Returning false leaves the touch unconsumed, so it goes to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This ensures that events are forwarded to the parent layers
        return false;
    }
}
