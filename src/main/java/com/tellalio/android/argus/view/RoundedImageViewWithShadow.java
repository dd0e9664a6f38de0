/*
 * Gives the image view an outline with rounded corners over its full bounds, clips its drawing to
 * that outline, and raises it so it casts a shadow along the outline.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView with rounded corners that casts a shadow.
 */
public class RoundedImageViewWithShadow extends AppCompatImageView {

    private static final float CORNER_RADIUS_DP = 8f;
    private static final float ELEVATION_DP = 4f;

    public RoundedImageViewWithShadow(Context context) {
        super(context);
        init();
    }

    public RoundedImageViewWithShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageViewWithShadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final float density = getResources().getDisplayMetrics().density;
        // 8dp in pixels, for example 24 at density 3.
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP, getResources().getDisplayMetrics());
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Built from the view's size each time the outline is asked for, so it follows
                // size changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the image would still draw square corners over the rounded shadow.
        setClipToOutline(true);
        // 4dp in pixels, computed directly from the density.
        setElevation(ELEVATION_DP * density);
    }
}
