/*
 * Rewrites the size marker "=s0" in an image URL to a requested pixel size, optionally adding a
 * crop flag.
 */
package com.tellalio.android.argus.utils.picasso;

import android.text.TextUtils;

public class GoogleImageResizer {

    public static String resizeImage(String url, int sizePx, boolean autoCrop) {
        if (!TextUtils.isEmpty(url) && url.contains(NO_RESIZE_SUFFIX)) {
            // For example, size 200 with autoCrop turns "=s0" into "=s200-c", and every occurrence
            // is replaced. Null, empty or marker-less URLs come back unchanged.
            return url.replace(NO_RESIZE_SUFFIX, String.format(getSuffix(autoCrop), sizePx));
        }
        return url;
    }

    public static String resizeImage(String url, int sizePx) {
        return resizeImage(url, sizePx, false);
    }

    private static final String NO_RESIZE_SUFFIX = "=s0";
    private static final String RESIZE_SUFFIX = "=s%d";
    private static final String RESIZE_SUFFIX_CROP = RESIZE_SUFFIX + "-c";

    private static String getSuffix(boolean autoCrop) {
        return autoCrop ? RESIZE_SUFFIX_CROP : RESIZE_SUFFIX;
    }

}
