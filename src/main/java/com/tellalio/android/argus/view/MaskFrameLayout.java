package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tellalio.android.argus.R;

import hell.views.Size;

/**
 * Draws its children into an offscreen bitmap and keeps only the pixels where the mask drawable is
 * non-transparent. It can also drop touches that land on fully transparent mask pixels.
 */
public class MaskFrameLayout extends FrameLayout {

    private Drawable mMaskDrawable;
    private boolean mMaskTouches;

    private Bitmap mCacheBitmap;
    private Bitmap mCacheMask;
    private Size mCacheBitmapSize;
    private Canvas mCacheCanvas;
    private Canvas mCacheMaskCanvas;
    private Paint mCacheBitmapPaint;
    private Paint mCacheMaskPaint;
    private boolean mCacheRedrawMask;

    public MaskFrameLayout(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public MaskFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public MaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr, 0);
    }

    public MaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shared setup for every constructor. With no attributes the mask stays null and touch masking
     * stays on.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Cache the paints
        mCacheBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCacheMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn children, scaled by the mask's alpha, so painting the
        // mask over them cuts them to its shape.
        mCacheMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Default to masking touches
        mMaskTouches = true;
        if (attrs != null) {
            // Index 0 is read as the mask drawable and index 1 as the touch flag, so the attribute
            // order in the styleable must match.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskFrameLayout, defStyleAttr, defStyleRes);

            // Load the mask drawable
            setMaskDrawable(a.getDrawable(0));

            // Get whether we should mask touches
            mMaskTouches = a.getBoolean(1, true);

            // Recycle the attributes
            a.recycle();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the mask drawable here lets its invalidateSelf and scheduled animations reach
        // this view and cause a redraw.
        return super.verifyDrawable(who) || who == mMaskDrawable;
    }

    public void setMaskDrawable(Drawable maskDrawable) {
        // The drawable has not changed
        if (mMaskDrawable == maskDrawable)
            return;

        // Clean up the old drawable if we already had one
        if (mMaskDrawable != null) {
            // The old drawable is detached so it can no longer invalidate or schedule work on this
            // view.
            mMaskDrawable.setCallback(null);
            unscheduleDrawable(mMaskDrawable);
        }

        // Set the new mask drawable
        mMaskDrawable = maskDrawable;

        // If there is no mask drawable then we do not want to draw as we're just passing the content through
        setWillNotDraw(mMaskDrawable == null);

        // Add the drawable if it isn't null
        if (mMaskDrawable != null) {
            // We need to redraw the stale mask in order to isolate the current mask drawable
            mCacheRedrawMask = true;
            mMaskDrawable.setCallback(this);
            // The state is applied now so the first cached mask matches the view's current pressed
            // or focused state.
            if (mMaskDrawable.isStateful())
                mMaskDrawable.setState(getDrawableState());
        }

        // Invalidate ourselves for good measure
        invalidate();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        // Jump the mask drawable to its current state
        if (mMaskDrawable != null) {
            // We need to redraw the stale mask in order to isolate the current mask drawable
            mCacheRedrawMask = true;
            mMaskDrawable.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mMaskDrawable != null && mMaskDrawable.isStateful()) {
            // We need to redraw the stale mask in order to isolate the current mask drawable
            mCacheRedrawMask = true;
            // The cached mask bitmap is only repainted when flagged, so any state change must set
            // the flag.
            mMaskDrawable.setState(getDrawableState());
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mMaskDrawable != null)
            mMaskDrawable.setHotspot(x, y);
    }

    public Drawable getMaskDrawable() {
        return mMaskDrawable;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Every invalidate variant checks for a size change, because the cache bitmaps are sized
        // once and then reused.
        handleInvalidate();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        handleInvalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        handleInvalidate();
    }

    /**
     * Does nothing before the first cache exists. After a resize, the next draw or touch rebuilds
     * both bitmaps at the new size.
     */
    private void handleInvalidate() {
        // If the size has changed, we need to reset so the image resizes properly
        if (mCacheBitmapSize != null &&
                (mCacheBitmapSize.getWidth() != getWidth() ||
                        mCacheBitmapSize.getHeight() != getHeight())) {
            resetCacheBitmap();
        }
    }

    private void resetCacheBitmap() {
        // Reset all cache related variables
        mCacheBitmapSize = null;
        mCacheCanvas = null;
        // The isRecycled guard keeps the bitmap from being recycled twice.
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled())
            mCacheBitmap.recycle();
        if (mCacheMask != null && !mCacheMask.isRecycled())
            mCacheMask.recycle();
        mCacheCanvas = null;
        mCacheMask = null;
        mCacheBitmap = null;
    }

    private void ensureDrawVariablesExist() {
        // Ensure that we have the variables needed to draw
        if (mCacheBitmap == null) {
            // Ensure that we know the size of the cache bitmap
            if (mCacheBitmapSize == null)
                mCacheBitmapSize = new Size(getWidth(), getHeight());

            // Create the bitmap and canvas if it doesn't exist
            if (mCacheBitmap == null) {
                // ARGB_8888 keeps an alpha channel, which both the transparent clear and DST_IN
                // masking rely on. It costs width × height × 4 bytes, e.g. 1080 × 1920 is about
                // 8.3 MB, and the mask doubles that.
                mCacheBitmap = Bitmap.createBitmap(mCacheBitmapSize.getWidth(), mCacheBitmapSize.getHeight(), Bitmap.Config.ARGB_8888);
                mCacheCanvas = new Canvas(mCacheBitmap);
            }
        }

        // Only do mask related processing if we have a mask drawable
        if (mMaskDrawable != null) {
            // Ensure that the mask bitmap and canvas exists
            if (mCacheMask == null) {
                // We will need to redraw the mask since the size has changed
                mCacheRedrawMask = true;
                // The mask has the same size as the content bitmap, so drawing it at 0,0 lines up
                // pixel for pixel.
                mCacheMask = Bitmap.createBitmap(mCacheBitmapSize.getWidth(), mCacheBitmapSize.getHeight(), Bitmap.Config.ARGB_8888);
                mCacheMaskCanvas = new Canvas(mCacheMask);
                // The bounds cover the whole view, so the mask drawable is stretched to the view's
                // size.
                mMaskDrawable.setBounds(0, 0, mCacheMask.getWidth(), mCacheMask.getHeight());
            }

            // Redraw the mask if necessary
            if (mCacheRedrawMask) {
                // We can redraw the drawable the cache mask here to reduce the amount of work the canvas needs to
                // do on each draw call
                mCacheMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The canvas is cleared just before, so where the new drawable is transparent no
                // alpha from the old mask survives.
                mMaskDrawable.draw(mCacheMaskCanvas);
                // We have now redrawn the mask
                mCacheRedrawMask = false;
            }
        } else {
            // Clean up the bitmap and variable if there is no mask drawable
            if (mCacheMask != null && !mCacheMask.isRecycled())
                mCacheMask.recycle();
            // Both are nulled together so a later mask recreates the bitmap and its canvas as a
            // pair.
            mCacheMask = null;
            mCacheMaskCanvas = null;
        }
    }

    public void setMaskTouches(boolean maskTouches) {
        mMaskTouches = maskTouches;
    }

    public boolean isMaskingTouches() {
        return mMaskTouches;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only do masking if we have a mask drawable
        if (mMaskDrawable != null) {
            // Builds the caches on the first draw or after a resize, and repaints the mask only
            // when it is flagged stale.
            ensureDrawVariablesExist();

            // Clear the canvas so any drawing that was already done is discarded
            mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Draw to the cache canvas
            super.draw(mCacheCanvas);

            // Mask the final layer
            mCacheCanvas.drawBitmap(mCacheMask, 0, 0, mCacheMaskPaint);

            // Draw the final bitmap on the passed in canvas
            canvas.drawBitmap(mCacheBitmap, 0, 0, mCacheBitmapPaint);
        } else {
            // We can use the normal draw path since there is no mask
            super.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch can arrive before the first draw, so the caches are built here too. With no
        // mask, every event passes through.
        ensureDrawVariablesExist();
        // Assume that we should process the touch event
        boolean shouldProcess = true;

        // If we are masking touches and we actually have a mask
        if (mCacheMask != null && mMaskTouches) {
            // Only process the event if at least one pointer is on a visible point
            shouldProcess = false;
            // The event is accepted if any pointer lies on a mask pixel with nonzero alpha.
            // Pointers outside the bitmap count as hidden.
            for (int i = 0; i < ev.getPointerCount(); i++) {
                // If the coordinates are in the viewable area and the point is visible, process the event
                int x = (int) ev.getX(i);
                int y = (int) ev.getY(i);
                if (x >= 0 && x < mCacheMask.getWidth() && y >= 0 && y < mCacheMask.getHeight() && Color.alpha(mCacheMask.getPixel(x, y)) != 0) {
                    // Send the event to the layout but we don't need to do any more processing
                    shouldProcess = true;
                    break;
                }
            }
        }

        // A rejected event returns false without reaching any child, so it falls through to views
        // behind this one.
        return shouldProcess && super.dispatchTouchEvent(ev);
    }
}
