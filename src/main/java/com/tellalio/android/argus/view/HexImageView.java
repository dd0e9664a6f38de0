/*
 * Shows an image cut into a pointy-topped hexagon, with an optional hexagonal border drawn on top.
 * On every draw the bitmap is scaled to cover the view and centered. A hexagon mask is drawn into
 * a new bitmap and the image is composited onto it with SRC_IN, then the border path is stroked
 * over the result. Border size and color come from XML attributes, and the border color can also
 * be set later.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellalio.android.argus.R;

@Deprecated
public class HexImageView extends ImageView {
    /**
     * Corner rounding is the width divided by this: a 240 px wide view gets 20 px rounded corners.
     */
    public static final float CORNER_RATIO = 12f;

    private int borderSize;
    private Paint borderPaint;

    private static final double SQRT_3 = Math.sqrt(3d);

    public HexImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HexImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setWillNotDraw(false);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);

        loadXmlVariables(context, attrs, defStyle);
    }

    private void loadXmlVariables(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HexImageView, defStyle, 0);
        // Index 1 of the HexImageView styleable is the border size in pixels (default 0, no
        // border) and index 0 is its color (default white).
        borderSize = typedArray.getDimensionPixelSize(1, 0);
        borderPaint.setColor(typedArray.getColor(0, 0xFFFFFFFF));
        typedArray.recycle();
    }

    public void setBorderColor(int color) {
        // Redraws only when the color really changes and a border is being drawn.
        if (color != borderPaint.getColor()) {
            borderPaint.setColor(color);
            if (borderSize > 0) {
                invalidate();
            }
        }
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The drawable must be a BitmapDrawable, since its bitmap is taken directly.
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        Bitmap roundBitmap = getRoundedCroppedBitmap(b, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(roundBitmap, 0, 0, null);
        if (borderSize != 0) {
            borderPaint.setStrokeWidth(borderSize);
            borderPaint.setPathEffect(new CornerPathEffect(roundBitmap.getWidth() / CORNER_RATIO));
            // The border path is pulled inward by a third of the border size so the stroke is not
            // cut off at the top and bottom edges.
            canvas.drawPath(buildHexPath(borderSize/3), borderPaint);
        }
        // A new bitmap is allocated every frame, so it is recycled once it has been drawn, unless
        // a hardware canvas only recorded it for later rendering.
        if (!canvas.isHardwareAccelerated()) {
            roundBitmap.recycle();
        }
    }

    /**
     * The side vertices sit at a quarter and three quarters of the height, and xOffset is half the
     * height times sqrt(3) over 2 away from the center. For a 200 by 200 view the offset is 86 and
     * the points are (100,0), (186,50), (186,150), (100,200), (14,150) and (14,50), traced
     * clockwise. The offset argument pulls the top and bottom vertices and the side x positions
     * inward.
     */
    private Path buildHexPath(int offset) {
        int xOffset = (int) (((getHeight()/2) * SQRT_3)/2);

        Point p1 = new Point(getWidth() / 2, offset);
        Point p2 = new Point(getWidth()/2 + xOffset - offset, getHeight()/2 + getHeight()/4);
        Point p3 = new Point(getWidth()/2 + xOffset - offset, getHeight()/2 - getHeight()/4);
        Point p4 = new Point(getWidth() / 2, getHeight() - offset);
        Point p5 = new Point(getWidth()/2 - xOffset + offset, getHeight()/2 - getHeight()/4);
        Point p6 = new Point(getWidth()/2 - xOffset + offset, getHeight()/2 + getHeight()/4);

        Path hexPath = new Path();

        hexPath.moveTo(p1.x, p1.y);
        hexPath.lineTo(p3.x, p3.y);
        hexPath.lineTo(p2.x, p2.y);
        hexPath.lineTo(p4.x, p4.y);
        hexPath.lineTo(p6.x, p6.y);
        hexPath.lineTo(p5.x, p5.y);

        hexPath.close();
        return hexPath;
    }

    public Bitmap getRoundedCroppedBitmap(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Center-crop scaling uses the larger ratio, so the bitmap covers the whole area. A 400 by
        // 200 bitmap in a 200 by 200 area gets a scale of 1 and an x offset of -100, which crops
        // both sides equally.
        float scale = Math.max((float) width / (float) bitmap.getWidth(), (float) height / (float) bitmap.getHeight());

        // Offset the drawing bounds to center the resized bitmap
        float scaledWidth  = scale * bitmap.getWidth();
        float scaledHeight = scale * bitmap.getHeight();
        float xOffset = (width - scaledWidth) / 2.f;
        float yOffset = (height - scaledHeight) / 2.f ;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postTranslate(xOffset, yOffset);
        // preScale is applied before the translation that was already added, so the bitmap is
        // scaled first and then moved by the centering offsets.
        scaleMatrix.preScale(scale, scale);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        // Corner rounding is skipped in the layout editor preview.
        if (!isInEditMode()) {
            paint.setPathEffect(new CornerPathEffect(width / CORNER_RATIO));
        }
        canvas.drawPath(buildHexPath(0), paint);
        // SRC_IN keeps the image only where the hexagon mask already has pixels, so everything
        // outside the hexagon stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, scaleMatrix, paint);
        return output;
    }
}
