/*
 * Debug-logs an image URL together with the call site label, and skips null or empty URLs.
 */
package com.tellalio.android.argus.utils.picasso;

import android.text.TextUtils;

import com.tellalio.android.argus.utils.Log;

public class PicassoUrlDebugger {
    public static void logUrl(String AUrl, String APlace) {
        if (TextUtils.isEmpty(AUrl)) return;
        Log.d("ImageResizeTest", "Loading from place: " + APlace +
                " url: " + AUrl);
    }
}
