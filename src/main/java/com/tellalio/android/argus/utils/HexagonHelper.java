/*
 * Builds a pointy-top hexagon outline, with optional rounded corners, as a Path, and uses that
 * path to clip a bitmap into a hexagon. buildHexagonPath places six vertices from the height alone
 * and uses the width only to centre them horizontally. createHexagonBitmap scales the source image
 * to the target size and paints that path with a bitmap shader onto a transparent bitmap.
 */
package com.tellalio.android.argus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;

public class HexagonHelper {
    private static final double SQRT_3 = Math.sqrt(3);

    /**
     * Writes p1 minus p2 into v, so vector(v, p2, p1) points from p1 toward p2.
     */
    private static void vector(PointF v, PointF p1, PointF p2) {
        v.x = p1.x - p2.x;
        v.y = p1.y - p2.y;
    }

    /**
     * Rescales v to the given length, capped at half its own length so the two corner cuts on one
     * edge never overlap. A zero-length vector is scaled by 0 and stays zero.
     */
    private static void scaleVectorToMagnitude(PointF v, float magnitude) {
        if (magnitude == 0) {
            return;
        }
        float vectorMagnitude = (float)Math.sqrt(v.x * v.x + v.y * v.y);
        magnitude = Math.min(magnitude, vectorMagnitude / 2);
        float vectorScale = 0;
        if (vectorMagnitude > 0) {
            vectorScale = magnitude / vectorMagnitude;
        }
        v.x *= vectorScale;
        v.y *= vectorScale;
    }

    /**
     * Vertices run clockwise from the top centre. They sit at the top, bottom and quarter heights
     * of a regular hexagon whose circumradius is h/2.
     */
    public static Path buildHexagonPath(float w, float h, float r) {
        // Half the hexagon's width, (h/2)·√3/2. For example, h = 100 gives 43.3, so with w = 100
        // the shape spans x from 6.7 to 93.3 whatever w is.
        float w2 = (float)(h / 2 * SQRT_3 / 2);

        PointF p1, p2, p3, p4, p5, p6;
        p1 = new PointF(w / 2, 0);
        p2 = new PointF(w / 2 + w2, h / 2 - h / 4);
        p3 = new PointF(w / 2 + w2, h / 2 + h / 4);
        p4 = new PointF(w / 2, h);
        p5 = new PointF(w / 2 - w2, h / 2 + h / 4);
        p6 = new PointF(w / 2 - w2, h / 2 - h / 4);
        PointF v = new PointF();

        Path path = new Path();
        // Each edge is shortened by r at both ends, and a quadratic curve with the vertex as its
        // control point joins the shortened edges. Every edge is h/2 long, so r is in effect
        // capped at h/4. With h = 100, an r of 40 acts as 25.
        if (r > 0) {
            vector(v, p2, p1);
            scaleVectorToMagnitude(v, r);
            path.moveTo(p1.x + v.x, p1.y + v.y);
            path.lineTo(p2.x - v.x, p2.y - v.y);

            vector(v, p3, p2);
            scaleVectorToMagnitude(v, r);
            path.quadTo(p2.x, p2.y, p2.x + v.x, p2.y + v.y);
            path.lineTo(p3.x - v.x, p3.y - v.y);

            vector(v, p4, p3);
            scaleVectorToMagnitude(v, r);
            path.quadTo(p3.x, p3.y, p3.x + v.x, p3.y + v.y);
            path.lineTo(p4.x - v.x, p4.y - v.y);

            vector(v, p5, p4);
            scaleVectorToMagnitude(v, r);
            path.quadTo(p4.x, p4.y, p4.x + v.x, p4.y + v.y);
            path.lineTo(p5.x - v.x, p5.y - v.y);

            vector(v, p6, p5);
            scaleVectorToMagnitude(v, r);
            path.quadTo(p5.x, p5.y, p5.x + v.x, p5.y + v.y);
            path.lineTo(p6.x - v.x, p6.y - v.y);

            vector(v, p1, p6);
            scaleVectorToMagnitude(v, r);
            path.quadTo(p6.x, p6.y, p6.x + v.x, p6.y + v.y);
            path.lineTo(p1.x - v.x, p1.y - v.y);

            // Recomputes the first edge's offset so the last curve ends exactly where moveTo
            // started, before close() joins them.
            vector(v, p2, p1);
            scaleVectorToMagnitude(v, r);
            path.quadTo(p1.x, p1.y, p1.x + v.x, p1.y + v.y);
        } else {
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p4.x, p4.y);
            path.lineTo(p5.x, p5.y);
            path.lineTo(p6.x, p6.y);
        }
        path.close();

        return path;
    }

    /**
     * Returns null for a null source. Otherwise the result has the width and height rounded up,
     * for example 99.2 becomes 100. It is ARGB_8888, so pixels outside the hexagon stay
     * transparent.
     */
    public static Bitmap createHexagonBitmap(Bitmap b, float width, float height, float roundCorners) {
        int destWidth = (int) Math.ceil(width);
        int destHeight = (int) Math.ceil(height);
        Bitmap scaledBitmap = null;
        if (b != null) {
            // Scales only when the size differs, so the shader maps the image one-to-one onto the
            // output.
            if (b.getWidth() != destWidth || b.getHeight() != destHeight) {
                scaledBitmap = Bitmap.createScaledBitmap(b, destWidth, destHeight, true);
            }
            BitmapShader shader = new BitmapShader(scaledBitmap != null ? scaledBitmap : b,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setShader(shader);

            Path path = buildHexagonPath(width, height, roundCorners);
            Bitmap output = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawPath(path, paint);

            // The temporary scaled copy is recycled once it has been drawn into output. The
            // caller's bitmap b is never recycled here.
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            return output;
        } else {
            return null;
        }
    }

    private HexagonHelper() {
    }
}
