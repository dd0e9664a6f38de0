/*
 * Draws a filled hexagon path over an optional flat background color, with both colors taken from
 * ColorStateLists so they follow the drawable's state. The path is built lazily in draw through
 * HexagonHelper and cached together with the bounds and corner radius it was built for. The
 * setters and the state callback only update colors or the radius and request a redraw. Alpha,
 * color filter, dither and bitmap filtering go to the foreground paint alone, and the setters
 * return this so calls can be chained.
 */
package com.tellalio.android.argus.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.utils.HexagonHelper;

public class HexagonDrawable extends Drawable {

    public static final String TAG = "HexagonDrawable";
    /**
     * Opaque black in ARGB, used whenever the foreground list has no color for a state or is set
     * to null.
     */
    private static final int DEFAULT_FOREGROUND_COLOR = 0xff000000;
    /**
     * Fully transparent, so by default draw skips the background.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0;
    /**
     * Cached outline, rebuilt in draw when it is null or when the bounds or radius differ from the
     * values recorded in preChangeBounds and preChangeCornerRadius.
     */
    private Path hexagonPath;

    /**
     * Instance field initializers run before this body even though they appear later in the class,
     * so foregroundPaint and both color lists already exist here.
     */
    public HexagonDrawable() {
        super();

        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setColor(foregroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));
        backgroundUsedColor = backgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);
    }

    // region -- Params
    private ColorStateList foregroundColor = ColorStateList.valueOf(DEFAULT_FOREGROUND_COLOR);
    private ColorStateList backgroundColor = ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR);
    /**
     * Background color resolved for the current state, kept as a plain int because drawColor takes
     * no Paint.
     */
    private int backgroundUsedColor;
    /**
     * Bounds the cached path was built for; only draw writes to it.
     */
    private final Rect preChangeBounds = new Rect();
    private float cornerRadius = 0f;
    private float preChangeCornerRadius = 0f;
    private final Paint foregroundPaint = new Paint();
    // endregion

    // region <editor-fold desc = "-- Methods">
    @Override
    public boolean isStateful() {
        // Returning false when both lists hold a single color tells hosts that state changes need
        // not reach this drawable.
        return foregroundColor.isStateful() ||
                backgroundColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The result becomes true when either resolved color changes, which tells the caller to
        // redraw; for example, a pressed state that maps the foreground to a different color sets
        // it.
        boolean invalidateRequired = super.onStateChange(state);

        int newColor = foregroundColor.getColorForState(state, DEFAULT_FOREGROUND_COLOR);
        if(foregroundPaint.getColor() != newColor) {
            foregroundPaint.setColor(newColor);
            invalidateRequired = true;
        }

        int newBackgroundColor = backgroundColor.getColorForState(state, DEFAULT_BACKGROUND_COLOR);
        if(backgroundUsedColor != newBackgroundColor) {
            backgroundUsedColor = newBackgroundColor;
            invalidateRequired = true;
        }

        return invalidateRequired;
    }

    /**
     * {@inheritDoc}
     * Override to invalidateSelf if the bounds size has changed
     **/
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Only a size change invalidates here, but a pure move is still picked up in draw because
        // equals compares all four edges.
        if (bounds.width() != preChangeBounds.width() || bounds.height() != preChangeBounds.height())
            invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: bounds moving from (0,0,100,100) to (10,10,110,110) keep the size but fail
        // equals, so the path is rebuilt; only width and height are passed, never left or top.
        if (hexagonPath == null || !getBounds().equals(preChangeBounds) || preChangeCornerRadius != cornerRadius) {
            hexagonPath = HexagonHelper.buildHexagonPath(getBounds().width(), getBounds().height(), cornerRadius);
            preChangeCornerRadius = cornerRadius;
            preChangeBounds.set(getBounds());
        }

        // background is drawn only when it is not fully transparent
        int backgroundAlpha = backgroundUsedColor & 0xFF000000;
        if (backgroundAlpha != 0)
            canvas.drawColor(backgroundUsedColor);

        canvas.drawPath(hexagonPath, foregroundPaint);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colors, since the area outside the path is left
        // undrawn unless a background color is set.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public void setAlpha(int alpha) {
        // Affects only the foreground paint; the background color keeps its own alpha.
        foregroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        foregroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        foregroundPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        foregroundPaint.setFilterBitmap(filterBitmap);
        invalidateSelf();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * A new value differs from preChangeCornerRadius, so the next draw rebuilds the path; setting
     * the same value causes no rebuild.
     */
    public HexagonDrawable setCornersRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
        return this;
    }

    public HexagonDrawable setBackgroundColor(int color) {
        return setBackgroundColor(
                ColorStateList.valueOf(color)
        );
    }

    public HexagonDrawable setBackgroundColor(ColorStateList colorList) {
        // Null resets to transparent, which turns the background off.
        if (colorList == null)
            colorList = ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR);

        this.backgroundColor = colorList;
        backgroundUsedColor = backgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);
        invalidateSelf();
        return this;
    }

    public ColorStateList getBackgroundColor() {
        return backgroundColor;
    }

    public HexagonDrawable setForegroundColor(int color) {
        return setForegroundColor(
                ColorStateList.valueOf(color)
        );
    }

    public HexagonDrawable setForegroundColor(ColorStateList colorList) {
        // Null resets to opaque black.
        if (colorList == null)
            colorList = ColorStateList.valueOf(DEFAULT_FOREGROUND_COLOR);

        this.foregroundColor = colorList;
        foregroundPaint.setColor(foregroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));
        invalidateSelf();
        return this;
    }

    public ColorStateList getForegroundColor() {
        return foregroundColor;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so the drawable fills whatever bounds its host gives it.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

}
