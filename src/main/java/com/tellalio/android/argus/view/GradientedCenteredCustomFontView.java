/*
 * Paints the inherited paint with a diagonal linear gradient instead of a text color. The gradient
 * shader is built after construction through a posted call, so it uses the view's measured size,
 * and setGradientColor rebuilds it whenever the two colors change.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;

public class GradientedCenteredCustomFontView extends CenteredCustomFontView {
    int colorFrom = ContextCompat.getColor(getContext(), R.color.lc_gradient_from_color);
    int colorTo = ContextCompat.getColor(getContext(), R.color.lc_gradient_to_color);

    public GradientedCenteredCustomFontView(Context context) {
        super(context);
    }

    public GradientedCenteredCustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientedCenteredCustomFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GradientedCenteredCustomFontView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        // Posting defers rePaint to a later turn of the message loop, after construction has
        // finished and the color fields hold their values.
        post(() -> rePaint());

    }

    /**
     * The gradient runs from the top-left corner to the bottom-right corner of the measured size,
     * is turned 30 degrees around the center, and CLAMP repeats the end colors past both ends.
     */
    void rePaint() {
        int[] colors = new int[] {
                colorFrom,
                colorTo
        };

        float[] gradient_positions = {0, 1f};
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        Shader shader = new LinearGradient(0, 0, w, h, colors, gradient_positions, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.preRotate(30f, w/2, h/2);
        shader.setLocalMatrix(matrix);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(shader);
        this.invalidate();
    }

    public void setGradientColor(int colorFrom, int colorTo) {
        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
        rePaint();
    }

    /**
     * Both overloads do nothing, so the only way to change the color is setGradientColor.
     */
    @Override public void setTextColor(int color) { }
    @Override public void setTextColor(ColorStateList colors) { }
}
