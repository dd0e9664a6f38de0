/*
 * Turns each image Picasso loads into a copy with rounded corners and a faint outline along its
 * edge. The constructor turns the dp radius and the fixed 1 dp stroke width into pixels once.
 * transform then fills a rounded rectangle with the source through a shader and strokes the same
 * shape on top. key names the result for Picasso's cache from those pixel values.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the image's corners and draws a thin translucent outline along its edge, so light images
 * stay visible on light backgrounds.
 */
public class RoundedCournersAndStrokeTransformation implements Transformation {

    /**
     * Black with a low alpha, so the outline darkens the edge only slightly.
     */
    private static final int STROKE_COLOR = 0x1F000000;
    private static final float STROKE_WIDTH_DP = 1f;

    private final float mRadiusPx;
    private final float mStrokeWidthPx;

    /**
     * @param cornerRadius corner radius in dp
     */
    public RoundedCournersAndStrokeTransformation(float cornerRadius, Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        mRadiusPx = cornerRadius * density;
        mStrokeWidthPx = STROKE_WIDTH_DP * density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());

        final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bounds, mRadiusPx, mRadiusPx, imagePaint);

        final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(mStrokeWidthPx);
        strokePaint.setColor(STROKE_COLOR);
        // A stroke is centred on its path, so insetting the bounds by half its width keeps the
        // whole line inside the bitmap; at density 2 the 2 px stroke is drawn on a rectangle inset
        // by 1 px.
        final float inset = mStrokeWidthPx / 2f;
        bounds.inset(inset, inset);
        canvas.drawRoundRect(bounds, mRadiusPx, mRadiusPx, strokePaint);

        if (result != source) {
            // When a transformation returns a new bitmap, Picasso expects it to recycle the
            // source.
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key holds pixel values, so the same dp radius on screens of different density is
        // cached separately.
        return "roundedCornersAndStroke:" + mRadiusPx + ":" + mStrokeWidthPx;
    }
}
