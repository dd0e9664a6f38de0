/*
 * Measures itself as wide as the width spec's size and as tall as its image's height-to-width
 * ratio gives for that width. In every other case it uses the ordinary ImageView measuring.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView as wide as it is given and as tall as its image's aspect ratio asks for that width.
 */
public class KeepRatioImageView extends AppCompatImageView {

    public KeepRatioImageView(Context context) {
        super(context);
    }

    public KeepRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeepRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = getDrawable();
        // Falls back to ImageView measuring when there is no image, when the image has no
        // intrinsic size (for example a plain colour drawable), or when the width is unspecified.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1080 and a 400 by 300 image give 1080 × 300 / 400 = 810. The
        // height spec and the padding are not taken into account.
        final int height = Math.round(width * drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
        setMeasuredDimension(width, height);
    }
}
