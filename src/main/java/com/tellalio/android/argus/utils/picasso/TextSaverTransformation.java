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

        // Draws on the source in place when it is mutable, otherwise on a mutable copy. The source
        // is recycled only when a copy is returned in its place.
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (result != source) source.recycle();
        Canvas canvas = new Canvas(result);
        // The gradient runs from about 26% black at the top to transparent at mid-height. MIRROR
        // repeats it in reverse, so the bottom edge is darkened again.
        LinearGradient shader = new LinearGradient(width / 2f, 0, width / 2f, height / 2f, 0x43000000, 0x00FFFFFF, Shader.TileMode.MIRROR);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height, paint);

        return result;
    }

    @Override
    public String key() {
        return "textSaver()";
    }
}
