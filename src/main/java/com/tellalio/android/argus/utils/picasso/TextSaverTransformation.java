package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class TextSaverTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        if (source == null) return null;

        float width = source.getWidth();
        float height = source.getHeight();

        // Draws on the source in place. The source must therefore be mutable, and because it is
        // returned itself it must not be recycled.
        Canvas canvas = new Canvas(source);
        // The gradient runs from about 26% black at the top to transparent at mid-height. MIRROR
        // repeats it in reverse, so the bottom edge is darkened again.
        LinearGradient shader = new LinearGradient(width / 2f, 0, width / 2f, height / 2f, 0x43000000, 0x00FFFFFF, Shader.TileMode.MIRROR);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height, paint);

        return source;
    }

    @Override
    public String key() {
        return "textSaver()";
    }
}
