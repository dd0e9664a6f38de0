/*
 * An ImageView that sends its touches through a GestureDetector and fires its own stored click
 * listener only on a single tap. The tap must map, through the inverse image matrix, to a point
 * inside the drawable's bitmap bounds. setOnClickListener is overridden to store the listener, so
 * the standard View click path is never registered.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class IrregularButton extends ImageView {

    /**
     * Fed every touch by the OnTouchListener set in init.
     */
    private GestureDetector mGestureDetector;
    private OnTouchListener mGestureListener;
    private OnClickListener mClickListener;

    public IrregularButton(Context context) {
        super(context);
        init(context);
    }

    public IrregularButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public IrregularButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mGestureListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        };

        // Touches are fully handled by the detector, so the result of this listener decides
        // whether the view consumes them.
        setOnTouchListener(mGestureListener);
    }

    /**
     * Keeps the listener locally instead of passing it to View, so performClick and accessibility
     * clicks do not reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    private boolean touch(MotionEvent event) {
        // With no listener the tap is not consumed.
        if (mClickListener == null) return false;

        int[] scaledCoordinates = getScaledCoordinates(event);
        int bitmapX = scaledCoordinates[0];
        int bitmapY = scaledCoordinates[1];

        Drawable drawable = getDrawable();
        // Needs the drawable to be a BitmapDrawable; the bitmap gives the bounds for the hit test.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

        if (bitmapX >= 0 && bitmapY >= 0 && bitmapX < bitmap.getWidth() && bitmapY < bitmap.getHeight()) {
            // onSingleTapUp delivers the ACTION_UP event, so this holds on that path.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mClickListener.onClick(this);
            }
        }

        // Returns true even for taps outside the bitmap, once a listener is set.
        return true;
    }

    private int[] getScaledCoordinates(MotionEvent event) {
        float[] coord = new float[] { event.getX(), event.getY() };

        Matrix m = new Matrix();
        // The inverse maps view coordinates back into drawable pixels. Example: an image drawn at
        // scale 2 turns a touch at (100, 50) into (50, 25).
        getImageMatrix().invert(m);
        m.mapPoints(coord);

        // The cast truncates toward zero, so -0.4 becomes 0 and passes the bounds check.
        int x = (int)coord[0];
        int y = (int)coord[1];

        return new int[] { x, y };
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return IrregularButton.this.touch(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector keep getting the rest of the gesture, which
            // it needs to report onSingleTapUp.
            return true;
        }
    }
}
