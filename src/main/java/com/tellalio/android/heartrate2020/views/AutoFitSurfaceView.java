package com.tellalio.android.heartrate2020.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A camera preview surface that keeps the aspect ratio of the frames it shows: it measures to the
 * largest size of that ratio that fills its given space.
 */
public class AutoFitSurfaceView extends SurfaceView {

    private float aspectRatio = 0f;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Size cannot be negative");
        aspectRatio = (float) width / height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height);
            return;
        }
        // Fill the space: the frame's longer side follows the view's orientation.
        float ratio = width < height ? 1f / Math.max(aspectRatio, 1f / aspectRatio) : Math.max(aspectRatio, 1f / aspectRatio);
        if (width < height * ratio) {
            setMeasuredDimension(Math.round(height * ratio), height);
        } else {
            setMeasuredDimension(width, Math.round(width / ratio));
        }
    }
}
