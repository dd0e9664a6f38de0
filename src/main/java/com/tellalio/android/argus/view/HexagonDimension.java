/*
 * Derives hexagon size, corner radius and gap from a screen width so that three hexagons and four
 * gaps span it.
 */
package com.tellalio.android.argus.view;

import hell.views.Size;

public class HexagonDimension {
    private static final double SQRT_3 = Math.sqrt(3.0);

    private final static float DEFAULT_MARGIN_PERCENT = 0.02f;
    private final static float DEFAULT_CORNERS_SCALE = 0.125f;

    private final Size mHexagonSize;
    private final int mHexagonCornersRadius;
    private final int mItemMargin;

    public HexagonDimension(int screenWidth) {
        mItemMargin = (int) (DEFAULT_MARGIN_PERCENT * screenWidth);
        // Example: width 1080 gives gap (int) 21.6 = 21, width (1080 - 84)/3 = 332, height
        // round(664/√3) = 383 and corner radius (int) 41.5 = 41.
        int triangleWidth = (screenWidth - 4 * mItemMargin) / 3;
        mHexagonSize = new Size(triangleWidth, (int) Math.round(2 * triangleWidth / SQRT_3));
        mHexagonCornersRadius = (int) (triangleWidth * DEFAULT_CORNERS_SCALE);
    }

    public Size getHexagonSize() {
        return mHexagonSize;
    }

    public int getHexagonCornersRadius() {
        return mHexagonCornersRadius;
    }

    public int getItemMargin() {
        return mItemMargin;
    }
}
