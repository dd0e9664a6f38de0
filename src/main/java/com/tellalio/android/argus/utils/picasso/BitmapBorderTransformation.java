package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the image's corners, leaving a transparent margin around it.
 */
public class BitmapBorderTransformation implements Transformation {

    private final int mRadius;
    private final int mMargin;

    /**
     * @param radius corner radius in pixels; 0 keeps square corners
     * @param margin transparent space around the image in pixels
     */
    public BitmapBorderTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (mRadius <= 0 && mMargin <= 0) {
            return source;
        }
        final Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin,
                source.getHeight() - mMargin), mRadius, mRadius, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "bitmapBorder:" + mRadius + ":" + mMargin;
    }
}
