package com.tellalio.android.argus.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.HexagonHelper;

import hell.views.Size;

import java.util.HashMap;

/**
 * FrameLayout with masked Hexagon shaped view window.
 */
public class HexagonFrameLayout extends FrameLayout {

    /**
     * Radius in pixels of MDPI device display for corners radius.
     */
    private static final int DEFAULT_CORNERS_RADIUS_IN_MDPI = 15;

    /**
     * Default color for hexagon border.
     */
    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /**
     * Cache for hexagon paths depending on corners radius and hexagon dimensions.
     */
    private static final HashMap<Pair<Size, Integer>, Pair<Path, Region>> HEXAGON_PATHS_CACHE =
            new HashMap<Pair<Size, Integer>, Pair<Path, Region>>();
    /**
     * Border color. Default color is white.
     */
    private ColorStateList mBorderColor;
    /**
     * Paint used to draw border.
     */
    private Paint mBorderPaint;
    /**
     * Radius for hexagon corners. Default radius is 15 pixels in mdpi.
     */
    private int mCornersRadius;
    /**
     * Cache canvas used for drawing content before masking with hexagon paths.
     */
    private Canvas mCacheCanvas;
    /**
     * Bitmap in which content before masking with hexagon path is drawn.
     */
    private Bitmap mCacheBitmap;
    /**
     * Paint used to draw mCacheBitmap inside hexagon path.
     */
    private Paint mCacheBitmapPaint;
    /**
     * Size of hexagon view.
     */
    private Size mCacheBitmapSize;
    /**
     * Hexagon path for dispatchDraw.
     */
    private Path mCachePath;
    /**
     * Region used for determine if current press is inside bound of hexagon view, or not.
     */
    private Region mCacheRegion;
    /**
     * Cached value for border size, for determine that we need to recalculate hexagon path, or not.
     */
    private int mCacheBorderSize;
    /**
     * Cached value for corners radius, for determine that we need to recalculate hexagon path, or not.
     */
    private int mCacheCornerRadius;

    /**
     * With null attrs, initialize only applies the defaults: a 15 dp corner radius, a white border
     * and a zero border width.
     */
    public HexagonFrameLayout(Context context) {
        super(context);
        initialize(context, null, 0, R.attr.hexagonFrameLayoutStyle);
    }

    public HexagonFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, R.attr.hexagonFrameLayoutStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HexagonFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle, 0);
    }

    @TargetApi(21)
    public HexagonFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Initialize internal variables for HexagonFrameLayout from theirs default values or from xml attributes.
     *
     * @param context Context where view is live
     * @param attrs Attributes that was supplied from xml.
     * @param defStyle Default style attribute
     * @param defStyleRes Default style resource
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // initialize paint for draw border.
        mCacheBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // STROKE style makes the border an outline along the same path that masks the content.
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        final float density = context.getResources().getDisplayMetrics().density;

        // The default radius is scaled by display density, e.g. density 2.0 gives 30 px. It stays
        // in effect when the cornersRadius attribute is absent.
        mCornersRadius = (int) (DEFAULT_CORNERS_RADIUS_IN_MDPI * density);
        if (attrs != null) {
            // if attrs is available, obtain defined values for hexagon frame layout.
            final TypedArray typedArray =
                    context.obtainStyledAttributes(attrs,
                            R.styleable.HexagonFrameLayout,
                            defStyle, defStyleRes);
            // get corners radius
            mCornersRadius = typedArray.getDimensionPixelOffset(R.styleable.HexagonFrameLayout_cornersRadius, mCornersRadius);
            // get border color
            mBorderColor = typedArray.getColorStateList(R.styleable.HexagonFrameLayout_borderColor);
            // getColorStateList returns null when the attribute is not set. Falling back keeps
            // mBorderColor non-null, which drawableStateChanged relies on.
            if (mBorderColor == null) {
                // if not set, set as default
                mBorderColor = ColorStateList.valueOf(DEFAULT_BORDER_COLOR);
            }

            mBorderPaint.setStrokeWidth(typedArray.getDimensionPixelOffset(R.styleable.HexagonFrameLayout_borderSize, 0));
            typedArray.recycle();

        } else {
            // set default values
            mBorderPaint.setStrokeWidth(0);
            mBorderColor = ColorStateList.valueOf(DEFAULT_BORDER_COLOR);
        }
        // assign border color to paint.
        mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(), DEFAULT_BORDER_COLOR));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only a stateful list can change color with state. A redraw is requested only when the
        // border is visible, i.e. its width is above 0.
        if (mBorderColor.isStateful()) {
            mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(), DEFAULT_BORDER_COLOR));
            if (mBorderPaint.getStrokeWidth() > 0) {
                invalidate();
            }
        }
    }

    /**
     * Set radius for hexagon corners.
     * Note: calling this method will trigger view to invalidate.
     *
     * @param cornersRadius New radius for hexagon corners.
     */
    public void setCornersRadius(int cornersRadius) {
        // The invalidate call runs handleInvalidate, which drops the cached path because the
        // radius now differs from mCacheCornerRadius.
        if (mCornersRadius != cornersRadius) {
            mCornersRadius = cornersRadius;
            invalidate();
        }
    }

    /**
     * Return radius in pixels for hexagon corners.
     *
     * @return corner's radius in pixels.
     */
    public int getCornersRadius() {
        return mCornersRadius;
    }

    /**
     * Set border size in pixels.
     * Note: calling this method will trigger view to invalidate.
     *
     * @param borderSize Size of border in pixels.
     */
    public void setBorderSize(int borderSize) {
        // Negative sizes clamp to 0, which hides the border and uses the unscaled hexagon path.
        borderSize = Math.max(borderSize, 0);

        if (mBorderPaint.getStrokeWidth() != borderSize) {
            mBorderPaint.setStrokeWidth(borderSize);
            invalidate();
        }
    }

    /**
     * Return border's weight in pixels.
     *
     * @return size of border in pixels.
     */
    public int getBorderSize() {
        // The float stroke width is truncated toward zero.
        return (int) mBorderPaint.getStrokeWidth();
    }

    /**
     * Set border color for hexagon.
     * Note: calling this method will make view is invalidated.
     *
     * @param color New color value.
     */
    public void setBorderColor(@ColorInt int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    /**
     * Set border color for hexagon.
     * Note: calling this method will make view is invalidated.
     *
     * @param colorStateList New ColorStateList for border.
     */
    public void setBorderColor(ColorStateList colorStateList) {
        // This is a reference comparison, so an equal but distinct list still invalidates. Null
        // maps to the default white, so mBorderColor never becomes null here.
        if (mBorderColor != colorStateList) {
            mBorderColor = colorStateList != null ? colorStateList :
                    ColorStateList.valueOf(DEFAULT_BORDER_COLOR);
            mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(), DEFAULT_BORDER_COLOR));

            invalidate();
        }
    }

    /**
     * Return ColorStateList of border of hexagon frame.
     *
     * @return ColorStateList of border.
     */
    public ColorStateList getBorderColor() {
        return mBorderColor;
    }

    /**
     * If view's size changed during layout, we need to clear local cache for hexagon paths/cache canvas.
     */
    @Override
    public void invalidate() {
        // Every invalidate overload also runs the cache check, so a redraw request after a size,
        // radius or border change rebuilds what is stale.
        super.invalidate();
        handleInvalidate();
    }

    /**
     * If view's size changed during layout, we need to clear local cache for hexagon paths/cache canvas.
     */
    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        handleInvalidate();
    }

    /**
     * If view's size changed during layout, we need to clear local cache for hexagon paths/cache canvas.
     */
    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        handleInvalidate();
    }

    /**
     * If view's size changed during layout, we need to clear local cache for hexagon paths/cache canvas.
     */
    private void handleInvalidate() {
        // A size mismatch discards everything tied to the old size. The shader is cleared before
        // the bitmap is recycled so the paint never draws from a recycled bitmap.
        if (mCacheBitmapSize != null && (mCacheBitmapSize.getWidth() != getWidth() || mCacheBitmapSize.getHeight() != getHeight())) {
            mCacheBitmapSize = null;
            mCacheBitmapPaint.setShader(null);
            mCacheCanvas = null;
            if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
                mCacheBitmap.recycle();
            }
            mCacheBitmap = null;
            mCachePath = null;
            mCacheRegion = null;
        }
        // A radius or border change only needs a new path and region. The bitmap is kept because
        // its size is unchanged.
        if (mCornersRadius != mCacheCornerRadius ||
                mCacheBorderSize != getBorderSize()) {
            mCachePath = null;
            mCacheRegion = null;
        }
    }

    /**
     * Ensure that path, binded shader, cache canvas/bitmap are existed.
     */
    private void ensureDrawVariablesExist() {
        // A null mCachePath is the only rebuild trigger. The bitmap is created only when it is
        // also null, i.e. after a size change.
        handleInvalidate();
        if (mCachePath == null) {
            if (mCacheBitmapSize == null) {
                mCacheBitmapSize = new Size(getWidth(), getHeight());
            }
            mCacheCornerRadius = mCornersRadius;
            mCacheBorderSize = getBorderSize();

            // The key holds size and radius but not the border size. The border scaling below
            // writes into a new Path, so a cached path is never mutated. This static cache is
            // shared by all instances and entries are never removed here.
            final Pair<Size, Integer> keyForPathCache = new Pair<Size, Integer>(mCacheBitmapSize, mCacheCornerRadius);
            Path hexagonalPath;
            Region region;

            Pair<Path, Region> cachedPair = HEXAGON_PATHS_CACHE.get(keyForPathCache);

            if (cachedPair != null) {
                hexagonalPath = cachedPair.first;
                region = cachedPair.second;
            } else {
                hexagonalPath = HexagonHelper.buildHexagonPath(mCacheBitmapSize.getWidth(), mCacheBitmapSize.getHeight(), mCacheCornerRadius);
                hexagonalPath.setFillType(Path.FillType.EVEN_ODD);

                RectF bounds = new RectF();
                hexagonalPath.computeBounds(bounds, true);
                region = new Region();
                // The region is clipped to the path bounds, truncated to whole pixels.
                region.setPath(hexagonalPath, new Region((int) bounds.left,
                        (int) bounds.top,
                        (int) bounds.right,
                        (int) bounds.bottom));

                HEXAGON_PATHS_CACHE.put(keyForPathCache, new Pair<Path, Region>(hexagonalPath, region));
            }

            // The region comes from the unscaled path, so touches in the margin inset for the
            // border still count as inside.
            mCacheRegion = region;

            final int borderSize = mCacheBorderSize;

            if (borderSize > 0) {
                final float strokeWidth = mBorderPaint.getStrokeWidth();

                final Matrix scaleMatrix = new Matrix();
                // Shrinking about the center by strokeWidth keeps the centered stroke inside the
                // view. E.g. width 200 and stroke 10 give scaleX 0.95: the path is 190 px wide and
                // inset 5 px per side, and the stroke's outer half reaches exactly the edge.
                final float scaleX = (mCacheBitmapSize.getWidth() - strokeWidth) / mCacheBitmapSize.getWidth();
                final float scaleY = (mCacheBitmapSize.getHeight() - strokeWidth) / mCacheBitmapSize.getHeight();
                scaleMatrix.preScale(scaleX,
                        scaleY,
                        mCacheBitmapSize.getWidth() / 2f, mCacheBitmapSize.getHeight() / 2f);

                mCachePath = new Path();
                hexagonalPath.transform(scaleMatrix, mCachePath);
                mCachePath.setFillType(Path.FillType.EVEN_ODD);
            } else {
                mCachePath = hexagonalPath;
            }


            if (mCacheBitmap == null) {
                // Bitmap.createBitmap throws for a zero width or height, so this must not run
                // before the view has been laid out with a size.
                mCacheBitmap = Bitmap.createBitmap(mCacheBitmapSize.getWidth(), mCacheBitmapSize.getHeight(), Bitmap.Config.ARGB_8888);
                // The bitmap matches the view size and is drawn from the origin, so the shader
                // maps content pixel for pixel. CLAMP only affects pixels outside it.
                BitmapShader cacheBitmapShader = new BitmapShader(mCacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mCacheBitmapPaint.setShader(cacheBitmapShader);

                mCacheCanvas = new Canvas(mCacheBitmap);
            }
        }
    }

    /**
     * Do what super class do with supplied canvas, with special transform to hexagon.
     *
     * @param canvas Draw canvas for view.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        ensureDrawVariablesExist();
        // Clear canvas before draw view.
        mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // And call super class draw pass into statics Canvas, to make sure what all elements is drawn.
        super.dispatchDraw(mCacheCanvas);
        // After that, draw from cache bitmap into our main canvas with paint set to cache bitmap as BitmapShader
        canvas.drawPath(mCachePath, mCacheBitmapPaint);
        // And if necessary, draw border.
        if (mBorderPaint.getStrokeWidth() > 0) {
            // The border is drawn after the content, on the same path, so it covers the masked
            // edge.
            canvas.drawPath(mCachePath, mBorderPaint);
        }
    }

    /**
     * Handle touch events.
     *
     * @param event Event descriptor.
     * @return true if event is inside of hexagon frame view, false if not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ensureDrawVariablesExist();

        boolean isInside = false;

        // Event coordinates are view-local, matching the region built from (0,0) to the view size.
        // Any pointer inside is enough.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (mCacheRegion.contains((int) event.getX(i), (int) event.getY(i))) {
                isInside = true;
                break;
            }
        }

        if (isInside || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.dispatchTouchEvent(event);
        }
        // A gesture that starts outside the hexagon is not consumed and never reaches the children.
        return false;
    }

}
