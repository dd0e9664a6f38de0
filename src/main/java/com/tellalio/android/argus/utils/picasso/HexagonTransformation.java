package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;

import com.tellalio.android.argus.utils.HexagonHelper;
import com.squareup.picasso.Transformation;

public class HexagonTransformation implements Transformation {

    private int mHexagonWidth;
    private int mHexagonHeight;
    private int mHexagonCornersRadius;

    public HexagonTransformation(int hexagonWidth,
                                 int hexagonHeight,
                                 int hexagonCornersRadius) {

        mHexagonWidth = hexagonWidth;
        mHexagonHeight = hexagonHeight;
        mHexagonCornersRadius = hexagonCornersRadius;
    }

    @Override
    public Bitmap transform(Bitmap imageBitmap) {
        Bitmap result = null;
        // A null input yields null. Otherwise the input is recycled here, so callers must not use
        // it afterwards.
        if (imageBitmap != null) {
            result = HexagonHelper.createHexagonBitmap(imageBitmap, mHexagonWidth,
                    mHexagonHeight, mHexagonCornersRadius);
            // Getting a square from a rectangular image and our hexagon we see that our hexagon will be
            // smaller than this rectangle. It means that this image will be recycled in all cases.
            if (!imageBitmap.isRecycled()) {
                imageBitmap.recycle();
            }
        }
        return result;
    }

    @Override
    public String key() {
        // The key includes width, height and corner radius, so each combination gets its own cache
        // entry.
        return "hexagon" + ":" + mHexagonWidth + ":" + mHexagonHeight + ":" + mHexagonCornersRadius;
    }
}
